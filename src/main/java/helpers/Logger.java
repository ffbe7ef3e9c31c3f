/*
 * Static helpers that write an info or debug message under a tag through android.util.Log.
 */
package helpers;

import android.util.Log;

/** Thin wrapper over android.util.Log. */
public final class Logger {
    private Logger() {
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }
}
