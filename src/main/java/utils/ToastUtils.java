package utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import com.brilaza.systemjx.app.MyTinkerApp;

/**
 * Short toasts on the application context. Calls may come from any thread; the toast is shown on
 * the main thread, and a new one replaces the one still showing. Empty messages are not shown.
 */
public class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast current;

    public static void show(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        runOnMain(() -> {
            if (current != null) {
                current.cancel();
            }
            current = Toast.makeText(MyTinkerApp.getContext(), message, Toast.LENGTH_SHORT);
            current.show();
        });
    }

    public static void showToast(String message) {
        show(message);
    }

    public static void showMessage(String message) {
        show(message);
    }

    /**
     * Hides the toast that is showing, if any.
     */
    public static void cancel() {
        runOnMain(() -> {
            if (current != null) {
                current.cancel();
                current = null;
            }
        });
    }

    public static void cancelAll() {
        cancel();
    }

    public static void clear() {
        cancel();
    }

    public static void reset() {
        cancel();
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    private static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.post(action);
        }
    }
}
