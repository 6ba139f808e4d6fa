/*
 * Holds one chat item as a mutable bean with a getter and setter for each field. It does no
 * parsing, so date, time stamp, progress and status are kept as the strings the caller supplies.
 * Because it is Serializable, every field is written when the object travels in an intent, so new
 * fields must also be serializable. No serialVersionUID is declared, so the runtime derives one
 * from the class structure, and that value changes with any field change.
 */
package com.beltelio.chat.bean;

import java.io.Serializable;

/**
 * One chat message (or a date header or group notice) as stored and shown; it travels in intents, so it is Serializable.
 */
public class ChatBody implements Serializable {
    private String ownerJID;
    private String friendJID;
    /**
     * A free string; nothing here checks that it is unique or non-null.
     */
    private String messageID;
    private String message;
    private String messageType;
    private String inOutBound;
    private String date;
    private String timeStamp;
    /**
     * Stored as text, so callers must convert it before doing any arithmetic on it.
     */
    private String progress;
    private String status;
    private String category;
    private String msgFrom;
    private String contactName;
    private String url;
    private String localUri;
    private String extension;
    private String thumb;
    /**
     * The sender and receiver keys are only held here; nothing in this class encrypts or checks
     * them.
     */
    private String senderKey;
    private String receiverKey;
    private String smsId;
    /**
     * Defaults to 0 when never set.
     */
    private int priority;
    /**
     * evapDuration and evapTime default to 0. This class sets no unit for either and never
     * compares them.
     */
    private long evapDuration;
    private long evapTime;

    public String getOwnerJID() {
        return ownerJID;
    }

    public void setOwnerJID(String ownerJID) {
        this.ownerJID = ownerJID;
    }

    public String getFriendJID() {
        return friendJID;
    }

    public void setFriendJID(String friendJID) {
        this.friendJID = friendJID;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getInOutBound() {
        return inOutBound;
    }

    public void setInOutBound(String inOutBound) {
        this.inOutBound = inOutBound;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getMsgFrom() {
        return msgFrom;
    }

    public void setMsgFrom(String msgFrom) {
        this.msgFrom = msgFrom;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalUri() {
        return localUri;
    }

    public void setLocalUri(String localUri) {
        this.localUri = localUri;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getSenderKey() {
        return senderKey;
    }

    public void setSenderKey(String senderKey) {
        this.senderKey = senderKey;
    }

    public String getReceiverKey() {
        return receiverKey;
    }

    public void setReceiverKey(String receiverKey) {
        this.receiverKey = receiverKey;
    }

    /**
     * Exposes smsId under the name SMS_ID; no getSmsId or setSmsId exists.
     */
    public String getSMS_ID() {
        return smsId;
    }

    public void setSMS_ID(String smsId) {
        this.smsId = smsId;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getEvapDuration() {
        return evapDuration;
    }

    public void setEvapDuration(long evapDuration) {
        this.evapDuration = evapDuration;
    }

    public long getEvapTime() {
        return evapTime;
    }

    public void setEvapTime(long evapTime) {
        this.evapTime = evapTime;
    }
}
