/*
 * Reads and writes the SIP account settings in a private preferences file, opened once per
 * wrapper.
 */
package com.beltelio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SIP account settings (user name, password, call options), kept in their own preferences file.
 */
public class PreferencesProviderWrapper {

    private final SharedPreferences prefs;

    public PreferencesProviderWrapper(Context context) {
        // Uses the application context, so a wrapper built from an activity does not keep that
        // activity.
        prefs = context.getApplicationContext().getSharedPreferences("sip_preferences", Context.MODE_PRIVATE);
    }

    public void setPreferenceStringValue(String key, String value) {
        // commit() writes synchronously, so the value is stored when this returns.
        prefs.edit().putString(key, value).commit();
    }

    public void setPreferenceBooleanValue(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    public boolean getPreferenceBooleanValue(String key) {
        // A key never set reads as false.
        return prefs.getBoolean(key, false);
    }
}
