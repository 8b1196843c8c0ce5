package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.errorprone.annotations.concurrent.GuardedBy;

import checks.ArgumentChecks;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

@KeepForSdk
public class SignInCache {

    /**
     * staticLock guards creation of the shared instance. The per-instance lock guards reads of
     * prefs.
     */
    private static final Lock staticLock = new ReentrantLock();
    @Nullable
    @GuardedBy("sLk")
    private static SignInCache instance;
    private final Lock lock = new ReentrantLock();

    @GuardedBy("mLk")
    private final SharedPreferences prefs;

    @VisibleForTesting
    SignInCache(Context context) {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        prefs = context.getSharedPreferences("com.google.android.gms.signin", 0);
    }

    /**
     * Returns the shared instance, created from the application context on first use.
     *
     * @param context An Android Context object.
     * @return The shared {@link SignInCache} instance.
     */
    @NonNull
    @KeepForSdk
    public static SignInCache getInstance(@NonNull Context context) {
        // Rejects null before the lock is taken.
        ArgumentChecks.checkNotNull(context);
        staticLock.lock();
        try {
            if (instance == null) {
                // Holding the application context keeps the long-lived singleton from pinning an
                // Activity.
                instance = new SignInCache(context.getApplicationContext());
            }
            return instance;
        } finally {
            staticLock.unlock();
        }
    }

    /**
     * For example, joinKey("googleSignInAccount", "a") returns "googleSignInAccount:a".
     */
    private static final String joinKey(String lastPrefix, String traceId) {
        return lastPrefix + ":" + traceId;
    }

    /**
     * Returns the saved default {@link GoogleSignInAccount} from the app's shared preferences.
     *
     * @return Default {@link GoogleSignInAccount} if a JSON representation of the data is saved,
     * {@code null} otherwise.
     */
    @Nullable
    @KeepForSdk
    public GoogleSignInAccount getSignInAccount() {
        // Lookup has two steps: first the default account's name, then that account's JSON stored
        // under the joined key.
        String defaultAccountName = readString("defaultGoogleSignInAccount");
        // A missing or empty name means no default account, so null is returned.
        if (TextUtils.isEmpty(defaultAccountName)) {
            return null;
        }
        final String signInAccountKey = "googleSignInAccount";
        String json = readString(joinKey(signInAccountKey, defaultAccountName));
        if (json != null) {
            try {
                // zab is play-services-base's own name for its public JSON parser; it has no readable one.
                return GoogleSignInAccount.zab(json);
            } catch (JSONException jsonException) {
                return null;
            }
        }
        return null;
    }

    @Nullable
    protected final String readString(@NonNull String key) {
        lock.lock();
        try {
            // Returns null when the key is absent.
            return prefs.getString(key, null);
        } finally {
            lock.unlock();
        }
    }
}
