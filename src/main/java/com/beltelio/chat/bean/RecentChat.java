/*
 * A plain mutable holder with one getter and one setter per field, and no checks or defaults.
 * Every value is held as a String, the count and the time included, so any parsing or formatting
 * is left to the code that fills or reads it.
 */
package com.beltelio.chat.bean;

/**
 * One open conversation in the history list: who, last message, time and unread count.
 */
public class RecentChat {
    private String friendJID;
    private String name;
    private String category;
    private String url;
    /**
     * This is text rather than a number, so code that adds to it or sorts by it has to parse it
     * first.
     */
    private String chatCount;
    private String lastMessage;
    private String time;

    public String getFriendJID() {
        return friendJID;
    }

    public void setFriendJID(String friendJID) {
        this.friendJID = friendJID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getChatCount() {
        return chatCount;
    }

    public void setChatCount(String chatCount) {
        this.chatCount = chatCount;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
