/*
 * Holds a roster contact as a mutable bean. The six-argument constructor sets name, number, JID,
 * image, type and owner. userPublicKey, mode and countryCode are set only through setters and stay
 * null until then.
 */
package com.beltelio.chat.bean;

/**
 * A roster contact: its JID, name, number, image, type ("app" or "all"), owner and presence mode.
 */
public class Contact {
    private String JID;
    private String name;
    private String number;
    private String image;
    private String type;
    private String owner;
    private String userPublicKey;
    /**
     * Presence mode as text, matching FriendPresence.mode; nothing here limits its values.
     */
    private String mode;
    private String countryCode;

    /**
     * Leaves every field null.
     */
    public Contact() {
    }

    /**
     * Takes name first and JID third, unlike the field order. All six are Strings, so swapped
     * arguments still compile and put the wrong value in a field without any error.
     */
    public Contact(String name, String number, String JID, String image, String type, String owner) {
        this.name = name;
        this.number = number;
        this.JID = JID;
        this.image = image;
        this.type = type;
        this.owner = owner;
    }

    public String getJID() {
        return JID;
    }

    public void setJID(String JID) {
        this.JID = JID;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUserPublicKey() {
        return userPublicKey;
    }

    public void setUserPublicKey(String userPublicKey) {
        this.userPublicKey = userPublicKey;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
