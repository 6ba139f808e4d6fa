/*
 * Holds one call-log entry as fields with a getter and setter each and no logic. CallDetailAdapter
 * reads number, callType, date, time and duration to build a row. Date, time and duration are kept
 * as display strings, and nothing here parses them.
 */
package com.beltelio.chat.bean;

/** A call in the call log as the History tab lists it, with what the contact's record adds. */
public class CallLogs {
    private int accId;
    private String name;
    private String number;
    private String date;
    private String time;
    private String duration;
    /**
     * Compared with PreferenceConstants.MISSED_TYPE and INCOMING_TYPE; CallDetailAdapter labels
     * any other value Outgoing. It defaults to 0 until set.
     */
    private int callType;
    private String url;
    private String contactme;
    /**
     * A String, not a boolean; the setter stores whatever text it is given.
     */
    private String isBlocked;

    public int getAccId() {
        return accId;
    }

    public void setAccId(int accId) {
        this.accId = accId;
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

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContactme() {
        return contactme;
    }

    public void setContactme(String contactme) {
        this.contactme = contactme;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }
}
