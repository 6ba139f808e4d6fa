package com.beltelio.utils;

/**
 * What this build of the app offers.
 */
public class CustomDistribution {

    /** Calls are not recorded. */
    public static boolean supportCallRecord() {
        // Always false in this build, so any feature checked against it stays off.
        return false;
    }
}
