/*
 * Wraps the default MMKV store as a process-wide singleton holding the logged-in user, the chosen
 * course and per-user exam display flags. Exam flags are keyed by the stored user's lxdh, so they
 * need a saved user first; the questions field is kept only in memory and never written to the
 * store.
 */
package app.service;

import androidx.annotation.NonNull;

import logging.LogUtils;
import com.edu.common.model.entity.NewUser;
import com.edu.twohour.model.entity.Questions;
import com.tencent.mmkv.MMKV;

public class AppPrefs {
    private final static String userKey = "new_user";
    private final static String courseKey = "course";
    private final static String videoStateKey = "video_state";
    private final static String examShowKey = "exam_show";
    private final static String examShowMoreKey = "exam_show_more";
    private final static String answerAutoFlipKey = "answer_auto_flip";
    private final static String answerBeepKey = "answer_beep";
    private final static String answerFontSizeKey = "answer_font_size";
    private final static String answerLastPositionKey = "answer_last_position_";

    private final MMKV store;
    public Questions questions;

    public static AppPrefs getInstance() {
        return InstanceHolder.getInstance();
    }

    public int getCourse() {
        // Returns -1 when no course has been set, or after clearCourse.
        return store.decodeInt(courseKey, -1);
    }

    public boolean isExamShown() {
        // The key is the prefix plus lxdh, e.g. lxdh "A" reads "exam_showA". With no saved user,
        // getUser returns null and this throws.
        return store.decodeBool(examShowKey + getUser().lxdh, false);
    }

    public boolean isExamShowMore() {
        // Defaults to true when nothing was stored for this user, unlike isExamShown, which
        // defaults to false.
        return store.decodeBool(examShowMoreKey + getUser().lxdh, true);
    }

    public NewUser getUser() {
        return store.decodeParcelable(userKey, NewUser.class);
    }

    public void clearCourse() {
        store.removeValueForKey(AppPrefs.courseKey);
    }

    public void removeUser() {
        LogUtils.info("removeUser");
        store.remove(userKey);
    }

    public void setCourse(int course) {
        store.encode(courseKey, course);
    }

    public void setExamShown(boolean shown) {
        store.encode(examShowKey + getUser().lxdh, shown);
    }

    public void setExamShowMore(boolean show) {
        store.encode(examShowMoreKey + getUser().lxdh, show);
    }

    public void saveUser(@NonNull NewUser newUser) {
        // Overwrites any previously saved user under the single user key.
        store.encode(userKey, newUser);
    }

    private AppPrefs() {
        store = MMKV.defaultMMKV();
    }

    private static class InstanceHolder {
        private static AppPrefs instance = new AppPrefs();

        static AppPrefs getInstance() {
            return instance;
        }
    }
}
