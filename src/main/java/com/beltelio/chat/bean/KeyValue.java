package com.beltelio.chat.bean;

/**
 * A pair of keys stored for a contact.
 */
public class KeyValue {
    /**
     * Both keys start null and are stored as given.
     */
    private String keyA;
    private String keyB;

    public String getKeyA() {
        return keyA;
    }

    public void setKeyA(String keyA) {
        this.keyA = keyA;
    }

    public String getKeyB() {
        return keyB;
    }

    public void setKeyB(String keyB) {
        this.keyB = keyB;
    }
}
