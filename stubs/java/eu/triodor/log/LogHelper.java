/*
 * Stand-in for the logging helper of the library the app was built on, which can't be had: only
 * the members that the app calls, writing to the Android log.
 */
package eu.triodor.log;

import android.util.Log;

public class LogHelper {

    private static final String TAG = "CowLocator";

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    /**
     * An important message is logged as a warning, so that it stands out from the timings.
     */
    public static void i(String message, boolean important) {
        if (important) {
            Log.w(TAG, message);
        } else {
            i(message);
        }
    }
}
