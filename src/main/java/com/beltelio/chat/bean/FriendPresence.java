/*
 * Carries a contact's presence as three strings with a getter and setter each and no checks; each
 * field stays null until its setter runs.
 */
package com.beltelio.chat.bean;

/**
 * A contact's presence: JID, type and mode ("online", "offline", ...).
 */
public class FriendPresence {
    private String friendJID;
    private String type;
    private String mode;

    public String getFriendJID() {
        return friendJID;
    }

    public void setFriendJID(String friendJID) {
        this.friendJID = friendJID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
