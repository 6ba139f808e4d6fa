/*
 * Keeps at most one progress dialog in a static field; showing a new one first dismisses the old
 * one.
 */
package com.beltelio.chat.utility;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Diagnostics of the chat layer, and the one progress dialog its screens show while they wait.
 */
public class DialogUtility {

    private static ProgressDialog progressDialog;

    public static void showLOG(String message) {
        // Every message goes to the debug log under one tag.
        Log.d("Beltelio", message);
    }

    public static void showProgressDialog(Context context, boolean cancelable, String message) {
        pauseProgressDialog();
        progressDialog = ProgressDialog.show(context, "", message, true, cancelable);
    }

    public static void pauseProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared even when the dialog was not showing, so it never keeps a dismissed
        // dialog.
        progressDialog = null;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
