package com.beltelio.chat.utility;

import android.util.Log;

/**
 * Diagnostics of the chat layer.
 */
public class DialogUtility {

    public static void showLOG(String message) {
        Log.d("Beltelio", message);
    }
}
