/*
 * Holds a group's stored record as strings, with a getter and setter per field that keep the
 * underscore names. Nothing here parses creation_date or time_stamp, or works on either key; every
 * value is kept exactly as set.
 */
package com.beltelio.chat.bean;

/**
 * A chat group (or broadcast list) as stored locally.
 */
public class Group {
    private String group_name;
    private String group_jid;
    private String creation_date;
    private String time_stamp;
    private String admin_jid;
    private String group_image_url;
    /**
     * group_key and group_key_encrypted are separate fields, and setting one never updates the
     * other.
     */
    private String group_key;
    private String group_key_encrypted;
    /**
     * A free string; no set of allowed values is enforced here.
     */
    private String group_status;
    /**
     * Unlike the other fields it is camelCase, so its accessors are getLastMessage and
     * setLastMessage.
     */
    private String lastMessage;

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getGroup_jid() {
        return group_jid;
    }

    public void setGroup_jid(String group_jid) {
        this.group_jid = group_jid;
    }

    public String getCreation_date() {
        return creation_date;
    }

    public void setCreation_date(String creation_date) {
        this.creation_date = creation_date;
    }

    public String getTime_stamp() {
        return time_stamp;
    }

    public void setTime_stamp(String time_stamp) {
        this.time_stamp = time_stamp;
    }

    public String getAdmin_jid() {
        return admin_jid;
    }

    public void setAdmin_jid(String admin_jid) {
        this.admin_jid = admin_jid;
    }

    public String getGroup_image_url() {
        return group_image_url;
    }

    public void setGroup_image_url(String group_image_url) {
        this.group_image_url = group_image_url;
    }

    public String getGroup_key() {
        return group_key;
    }

    public void setGroup_key(String group_key) {
        this.group_key = group_key;
    }

    public String getGroup_key_encrypted() {
        return group_key_encrypted;
    }

    public void setGroup_key_encrypted(String group_key_encrypted) {
        this.group_key_encrypted = group_key_encrypted;
    }

    public String getGroup_status() {
        return group_status;
    }

    public void setGroup_status(String group_status) {
        this.group_status = group_status;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }
}
