package com.beltelio.utils;

/**
 * Keys of the SIP account settings kept by {@link PreferencesProviderWrapper}.
 */
public class PreferencesWrapper {
    /**
     * These strings are the keys stored in "sip_preferences". Renaming one leaves the values saved
     * under the old name unread.
     */
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
}
