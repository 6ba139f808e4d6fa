/*
 * Describes one chat media file: its message id, date, file path and status as strings, plus a
 * MediaType. Every field is null until its setter runs.
 */
package com.beltelio.chat.bean;

/**
 * A media file exchanged in a chat.
 */
public class MediaBean {
    private String messageId;
    private String date;
    private String filePath;
    private String fileStatus;
    /**
     * Read and written through getmType and setmType, which keep the field's m prefix.
     */
    private MediaType mType;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(String fileStatus) {
        this.fileStatus = fileStatus;
    }

    public MediaType getmType() {
        return mType;
    }

    public void setmType(MediaType mType) {
        this.mType = mType;
    }
}
