package com.beltelio.chat.bean;

/**
 * A message receipt (XEP-0184 style): the message id, its new status, the friend and the receipt's message type.
 */
public class XEP {
    /**
     * null for an all-read receipt (20003), which names no single message.
     */
    private String messageId;
    /**
     * PreferenceConstants.DELIVERED or READ when built from an incoming receipt; SENT once an own
     * message has gone out.
     */
    private String status;
    private String friendJID;
    /**
     * The receipt type: 20001, 20002 or 20003.
     */
    private String subject;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFriendJID() {
        return friendJID;
    }

    public void setFriendJID(String friendJID) {
        this.friendJID = friendJID;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }
}
