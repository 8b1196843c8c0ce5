/*
 * Keeps four records in the default MMKV store behind a single shared instance: the old user, an
 * avatar timestamp, a hardware check and the video state, each under a fixed key. Object records
 * are written as parcelables and read back with the class given, and clearing a record makes the
 * matching getter find nothing.
 */
package app.session;

import androidx.annotation.NonNull;

import com.brilaza.twohour.mvvm.model.entity.HardwareCheck;
import com.brilaza.twohour.mvvm.model.entity.VideoState;
import com.edu.common.model.entity.OldUser;
import com.tencent.mmkv.MMKV;

import logging.LogUtils;

public class LocalDataStore {
    private final MMKV storage;

    private final String oldUserKey = "old_user";
    private final String avatarKey = "avatar";
    private final String hardwareKey = "hardware";
    private final String videoStateKey = "video_state";

    /**
     * Every caller gets the same store, created on first use by the holder class.
     */
    public static LocalDataStore getInstance() {
        return InstanceHolder.getInstance();
    }

    /*****************************************  头像时间戳  *******************************************/

    public long updateAvatarTime() {
        long currentTimeMillis = System.currentTimeMillis();
        LogUtils.logFormatted("CurrentAvatarTime:avatarTimeSignature->%d", currentTimeMillis);
        // Overwrites any earlier stamp, so each call yields a new value that getAvatarTime returns
        // until the next update.
        storage.encode(avatarKey, currentTimeMillis);
        return currentTimeMillis;
    }

    public HardwareCheck getHardwareCheck() {
        // Yields null when no hardware check has been saved under this key.
        return storage.decodeParcelable(hardwareKey, HardwareCheck.class);
    }

    public long getAvatarTime() {
        long lastTimeMillis = storage.decodeLong(avatarKey);
        LogUtils.logFormatted("LastAvatarTime:avatarTimeSignature->%d", lastTimeMillis);
        // MMKV returns 0 for a missing long, so 0 means never set; the first call then stores the
        // current time, e.g. 1700000000000, and returns it, and later calls return that same
        // value.
        if (lastTimeMillis == 0) {
            return updateAvatarTime();
        }
        return lastTimeMillis;
    }

    /*****************************************  用户origin  *******************************************/
    public OldUser getOldUser() {
        // Null when nothing is stored or after clearOldUser.
        return storage.decodeParcelable(oldUserKey, OldUser.class);
    }

    public void clearOldUser() {
        LogUtils.log("removeUser");
        storage.remove(oldUserKey);
    }


    public void clearVideoState() {
        storage.remove(videoStateKey);
    }


    public void setHardwareCheck(@NonNull HardwareCheck check) {
        storage.encode(hardwareKey, check);
    }

    public void setOldUser(@NonNull OldUser oldUser) {
        storage.encode(oldUserKey, oldUser);
    }

    public void setVideoState(@NonNull VideoState state) {
        storage.encode(videoStateKey, state);
    }

    private LocalDataStore() {
        storage = MMKV.defaultMMKV();
    }

    private static class InstanceHolder {
        /**
         * Assigned only here, when the holder class loads.
         */
        private static LocalDataStore instance = new LocalDataStore();

        static LocalDataStore getInstance() {
            return instance;
        }
    }
}
