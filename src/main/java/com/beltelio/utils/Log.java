/*
 * Forwards debug, error and verbose lines to android.util.Log under the caller's tag.
 */
package com.beltelio.utils;

/** The app's log, written through android.util.Log. */
public class Log {

    public static void d(String tag, String message) {
        // String.valueOf turns a null message into the text "null" before it is logged.
        android.util.Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, String.valueOf(message));
    }

    public static void v(String tag, String message) {
        android.util.Log.v(tag, String.valueOf(message));
    }
}
