package app.applog;

import org.json.JSONObject;

/** The AppLog session AppLogExtraProvider reads; nothing in the app starts one. */
final class AppLogSession {
    private static final AppLogSession instance = new AppLogSession();

    static AppLogSession getInstance() {
        return instance;
    }

    boolean isEnabled() {
        return false;
    }

    JSONObject getExtra() {
        return null;
    }
}
