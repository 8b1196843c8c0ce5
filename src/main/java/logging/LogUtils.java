/*
 * Sends every logging call to android.util.Log at a fixed level per method. trace logs at verbose,
 * the d/debug/log/print group at debug, i/info at info, warn at warn, and the e/error/exception
 * group at error. Messages go through format, which runs String.format only when arguments are
 * given. When the pattern does not fit its arguments, format falls back to the raw pattern
 * followed by the argument list. Throwables use Log's overloads that record the stack trace. Tree
 * applies the same rules under a tag the caller chooses.
 */
package logging;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * Logs through android.util.Log under the tag "LogUtils", or under the tag given to tag(). Messages
 * with arguments are String.format patterns ("width->%d").
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    /**
     * Each call returns a new Tree; nothing is cached.
     */
    public static Tree tag(String tag) {
        return new Tree(tag);
    }

    public static void trace(String message, Object... args) {
        Log.v(TAG, format(message, args));
    }

    public static void d(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void debug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void logDebug(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void log(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void logFormatted(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void print(String message, Object... args) {
        Log.d(TAG, format(message, args));
    }

    public static void i(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void info(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void logInfo(String message, Object... args) {
        Log.i(TAG, format(message, args));
    }

    public static void warn(String message, Object... args) {
        Log.w(TAG, format(message, args));
    }

    /**
     * The two-argument Log.w records only the throwable's stack trace, with no message.
     */
    public static void warn(Throwable t) {
        Log.w(TAG, t);
    }

    public static void warn(Throwable t, String message) {
        Log.w(TAG, text(message), t);
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void error(String message, Object... args) {
        Log.e(TAG, format(message, args));
    }

    public static void error(Throwable t) {
        // The message is empty, so the entry carries only the stack trace.
        Log.e(TAG, "", t);
    }

    public static void error(Throwable t, String message) {
        Log.e(TAG, text(message), t);
    }

    public static void errorMessage(Throwable t, String message) {
        Log.e(TAG, text(message), t);
    }

    public static void errorWithMessage(Throwable t, String message) {
        Log.e(TAG, text(message), t);
    }

    public static void exception(Throwable t) {
        Log.e(TAG, "", t);
    }

    public static void exceptionWithMessage(Throwable t, String message) {
        Log.e(TAG, text(message), t);
    }

    public static void logError(Throwable t) {
        Log.e(TAG, "", t);
    }

    public static void logError(Throwable t, String message) {
        Log.e(TAG, text(message), t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, "", t);
    }

    public static void logException(Throwable t, String message) {
        Log.e(TAG, text(message), t);
    }

    // Log refuses a null message, so null is written as text.
    private static String text(String message) {
        return message == null ? "null" : message;
    }

    // A pattern that does not fit its arguments is logged as it stands, followed by the arguments.
    private static String format(String message, Object... args) {
        // With no arguments the message is not formatted, so a literal percent sign such as "50%"
        // is logged as it stands.
        if (message == null || args == null || args.length == 0) {
            return text(message);
        }
        try {
            // Locale.US fixes the number format, so %.1f with 1.5 gives "1.5" whatever the device
            // locale.
            return String.format(Locale.US, message, args);
        } catch (IllegalFormatException e) {
            // For example, "width->%d" with the argument "x" logs "width->%d [x]".
            return message + " " + Arrays.toString(args);
        }
    }

    /**
     * Logs under one tag.
     */
    public static class Tree {
        private final String tag;

        /**
         * Package-private, so a Tree is only obtained through LogUtils.tag.
         */
        Tree(String tag) {
            this.tag = tag;
        }

        public void log(String message, Object... args) {
            Log.d(tag, format(message, args));
        }

        /**
         * Unlike log, print never formats, so any percent sign is written as it stands.
         */
        public void print(String message) {
            Log.d(tag, text(message));
        }

        public void warn(String message) {
            Log.w(tag, text(message));
        }

        public void error(Throwable t) {
            Log.e(tag, "", t);
        }

        public void throwable(Throwable t) {
            Log.e(tag, "", t);
        }
    }
}
