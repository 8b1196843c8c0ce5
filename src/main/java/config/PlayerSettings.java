package config;

import android.content.Context;

import com.aliyun.player.IPlayer;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.nativeclass.PlayerConfig;

/**
 * Minimal, only so that issue 7's video screens compile beside issue 6's; issue 7's version
 * replaces it.
 */
public class PlayerSettings {
    public static boolean hardwareDecoder = true;
    public static IPlayer.MirrorMode mirrorMode = IPlayer.MirrorMode.MIRROR_MODE_NONE;
    public static IPlayer.RotateMode rotateMode = IPlayer.RotateMode.ROTATE_0;

    public static void applyConfig(PlayerConfig config) {
    }

    public static CacheConfig createCacheConfig(Context context) {
        return new CacheConfig();
    }
}
