/*
 * Holds a group-change notice as strings. groupUpdateBy, groupAdmin and groupImageUrl have setters
 * only, so they cannot be read back through this class. The other five fields have both a getter
 * and a setter.
 */
package com.beltelio.chat.bean;

/**
 * A notice to a group's members of a change the admin made (subject 3002 member removed,
 * 3003 renamed, 3004 a member left).
 */
public class GroupNotify {
    private String groupUpdateBy;
    /**
     * A String, so the subject codes named in the class comment must be compared as text, for
     * example "3003".
     */
    private String groupSubject;
    /**
     * Held as one string; nothing here splits it into separate JIDs.
     */
    private String membersJID;
    private String groupAdmin;
    private String groupImageUrl;
    private String groupJID;
    private String groupName;
    private String groupPacketID;

    public void setGroupUpdateBy(String groupUpdateBy) {
        this.groupUpdateBy = groupUpdateBy;
    }

    public String getGroupSubject() {
        return groupSubject;
    }

    public void setGroupSubject(String groupSubject) {
        this.groupSubject = groupSubject;
    }

    public String getMembersJID() {
        return membersJID;
    }

    public void setMembersJID(String membersJID) {
        this.membersJID = membersJID;
    }

    public void setGroupAdmin(String groupAdmin) {
        this.groupAdmin = groupAdmin;
    }

    public void setGroupImageUrl(String groupImageUrl) {
        this.groupImageUrl = groupImageUrl;
    }

    public String getGroupJID() {
        return groupJID;
    }

    public void setGroupJID(String groupJID) {
        this.groupJID = groupJID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupPacketID() {
        return groupPacketID;
    }

    public void setGroupPacketID(String groupPacketID) {
        this.groupPacketID = groupPacketID;
    }
}
