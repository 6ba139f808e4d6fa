/*
 * Shows a brief Material Snackbar on the given view; the empty-string prefix turns a null title
 * into the text "null".
 */
package com.beltelio;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class ShowSnackBar {

    /**
     *  Shows snackbar message
     */
    public static void showSnackbar(Context mcontext, View view, String title) {

        //show Snackbar
        Snackbar.make(view, "" + title, Snackbar.LENGTH_SHORT).show();
    }
}
