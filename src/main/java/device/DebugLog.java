/*
 * Passes tag and message unchanged to android.util.Log at the verbose, debug or info level.
 */
package device;

import android.util.Log;

/**
 * Debug logging for the camera screens.
 */
public class DebugLog {

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }
}
