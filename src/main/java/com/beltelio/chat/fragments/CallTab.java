package com.beltelio.chat.fragments;

import com.beltelio.chat.bean.CallLogs;

import java.util.ArrayList;

/** The call log as the History tab last loaded it: all calls, and the missed ones. */
public class CallTab {
    /**
     * Static, so both lists outlive the tab and every reader in the process shares them.
     */
    public static ArrayList<CallLogs> allCallslist = new ArrayList<>();
    public static ArrayList<CallLogs> missedCallList = new ArrayList<>();
}
