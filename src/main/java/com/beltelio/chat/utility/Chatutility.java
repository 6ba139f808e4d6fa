package com.beltelio.chat.utility;

import android.app.Activity;
import android.graphics.Color;

/**
 * Helpers of the chat screens.
 */
public class Chatutility {

    /** Colours the status bar, given as "#RRGGBB". */
    public static void changeStatusBarCustomColor(Activity activity, String color) {
        // Color.parseColor throws IllegalArgumentException on a string it does not know.
        activity.getWindow().setStatusBarColor(Color.parseColor(color));
    }
}
