/*
 * Formats messages with Locale.US and sends each line through print, which reads the callback once
 * per line and falls back to Log.println when none is set. Throwables go through printError by the
 * same route. Untagged methods log under TAG, while tagged ones pass through tagged, which can
 * take the tag itself as the format.
 */
package logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The SDK's static logger. Messages are printf-style; a call may lead with a tag. Each line goes to
 * the host's callback (app.startup.Logger2, set by ApSdk.init) when one is set, else to
 * android.util.Log.
 */
public final class Logger2 {

    private static final String TAG = "AP_Sdk";

    /**
     * Volatile so a callback set on one thread is seen by logging on others; print and printError
     * copy it to a local, so a concurrent reset to null cannot strike between the check and the
     * call.
     */
    @Nullable
    private static volatile app.startup.Logger2 callback;

    private Logger2() {
    }

    public static void setCallback(@Nullable app.startup.Logger2 logCallback) {
        callback = logCallback;
    }

    public static void log(@NonNull String format, Object... args) {
        print(Log.DEBUG, TAG, format(format, args));
    }

    public static void log(@NonNull String tag, @NonNull String format, Object... args) {
        tagged(Log.DEBUG, tag, format, args);
    }

    /**
     * Chosen over the varargs form when the third argument is a Throwable; the message is printed
     * as is, without formatting.
     */
    public static void log(@NonNull String tag, @NonNull String message, @Nullable Throwable t) {
        print(Log.DEBUG, tag, message);
        printError(tag, t);
    }

    public static void debug(@NonNull String tag, @NonNull String format, Object... args) {
        tagged(Log.DEBUG, tag, format, args);
    }

    public static void info(@NonNull String tag, @NonNull String format, Object... args) {
        tagged(Log.INFO, tag, format, args);
    }

    public static void warn(@NonNull String format, Object... args) {
        print(Log.WARN, TAG, format(format, args));
    }

    public static void warn(@NonNull String tag, @NonNull String format, Object... args) {
        tagged(Log.WARN, tag, format, args);
    }

    public static void error(@NonNull String format, Object... args) {
        print(Log.ERROR, TAG, format(format, args));
    }

    public static void error(@NonNull String message, @Nullable Throwable t) {
        print(Log.ERROR, TAG, message);
        printError(TAG, t);
    }

    public static void exception(@Nullable Throwable t, @NonNull String format, Object... args) {
        // The message and the throwable become two separate log entries, message first.
        print(Log.ERROR, TAG, format(format, args));
        printError(TAG, t);
    }

    private static void printError(@NonNull String tag, @Nullable Throwable t) {
        if (t == null) {
            return;
        }
        app.startup.Logger2 target = callback;
        if (target != null) {
            target.logError(tag, t);
        } else {
            Log.e(tag, "", t);
        }
    }

    /**
     * A (fmt, arg, ...) call whose first argument is a String also binds to the tagged form; a
     * first argument holding a format specifier is taken as the format then.
     */
    private static void tagged(int level, String tag, String format, Object[] args) {
        // Example: debug("%s=%d", "size", 5) has tag "%s=%d", format "size" and args [5]; the
        // rebuilt array is ["size", 5], so "size=5" is printed under TAG.
        if (tag.indexOf('%') >= 0) {
            Object[] all = new Object[args.length + 1];
            all[0] = format;
            System.arraycopy(args, 0, all, 1, args.length);
            print(level, TAG, format(tag, all));
        } else {
            print(level, tag, format(format, args));
        }
    }

    private static String format(String format, Object[] args) {
        // With no arguments the text is returned unformatted, so a message such as "100%" prints
        // as is.
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            // A bad format or mismatched arguments falls back to the raw format plus the argument
            // list: format "%d" with ["x"] prints "%d [x]".
            return format + " " + Arrays.toString(args);
        }
    }

    private static void print(int level, String tag, String message) {
        app.startup.Logger2 target = callback;
        if (target != null) {
            // The callback receives the android.util.Log level constant.
            target.log(level, tag, message);
        } else {
            Log.println(level, tag, message);
        }
    }
}
