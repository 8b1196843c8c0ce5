// Stand-in for the player view kit's settings (not served): decoder, render and cache options.
package config;

import android.content.Context;

import com.aliyun.player.IPlayer;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;

import java.io.File;

public final class PlayerSettings {
    public static boolean enableHardwareDecoder = true;
    public static IPlayer.MirrorMode mirrorMode = IPlayer.MirrorMode.MIRROR_MODE_NONE;
    public static IPlayer.RotateMode rotateMode = IPlayer.RotateMode.ROTATE_0;

    private PlayerSettings() {
    }

    public static void applyConfig(PlayerConfig config) {
        config.mNetworkTimeout = 15000;
    }

    public static CacheConfig createCacheConfig(Context context) {
        CacheConfig cacheConfig = new CacheConfig();
        cacheConfig.mEnable = false;
        cacheConfig.mDir = new File(context.getCacheDir(), "player").getAbsolutePath();
        return cacheConfig;
    }
}
