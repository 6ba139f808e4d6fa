package com.beltelio.db;

import android.content.Context;

import com.beltelio.chat.bean.CallLogs;
import com.beltelio.chat.bean.Callbean;
import com.beltelio.database.DatabaseHandler;

import java.util.ArrayList;

/**
 * The call log, kept by DatabaseHandler's call_log table, as CallLogs rows, newest first. Each use
 * takes a DatabaseHandler of its own: its call log methods close their database.
 */
public class DBAdapter {

    private final Context context;

    public DBAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns an empty list when the call log has no rows.
     */
    public ArrayList<CallLogs> getAllLogs() {
        ArrayList<CallLogs> logs = new ArrayList<>();
        // A fresh DatabaseHandler for each call, since its call log methods close their database;
        // rows keep the handler's order, newest first.
        for (Callbean call : new DatabaseHandler(context).GetCallHistory()) {
            CallLogs log = new CallLogs();
            log.setAccId(call.getID());
            log.setName(call.getName());
            log.setNumber(call.getNumber());
            log.setDate(call.getDate());
            log.setTime(call.getTime());
            log.setDuration(call.getDuration());
            log.setCallType(call.getType());
            logs.add(log);
        }
        return logs;
    }

    public void deleteCallLog(int id) {
        new DatabaseHandler(context).deleteCallLog(id);
    }

    public void deleteAllLogs() {
        new DatabaseHandler(context).deleteAllcallLogs();
    }
}
