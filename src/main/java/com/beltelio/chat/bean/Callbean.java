/*
 * Carries one call-log record as plain fields with a getter and setter each and no validation.
 * Unlike CallLogs it keeps a numeric ID, a callID string and a timestamp, but no contact URL or
 * blocked flag.
 */
package com.beltelio.chat.bean;

/**
 * One call in the call log.
 */
public class Callbean {
    /**
     * Defaults to 0 until setID runs.
     */
    private int ID;
    private String name;
    private String number;
    private String callID;
    private String date;
    private String time;
    private String duration;
    /**
     * Kept as a String next to date and time; nothing here parses or checks it.
     */
    private String timestamp;
    /**
     * A plain int that defaults to 0; this class attaches no meaning to its values.
     */
    private int type;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCallID() {
        return callID;
    }

    public void setCallID(String callID) {
        this.callID = callID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
