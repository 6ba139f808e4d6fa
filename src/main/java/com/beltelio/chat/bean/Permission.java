/*
 * Holds one boolean flag per permission, grouped by comments into calendar, camera, contacts,
 * location, microphone, phone, call log, sensors, SMS and storage; each flag is read through an
 * isX getter and written through a setX setter. No flag is derived from another and no setter
 * touches any other flag, so callers must set related pairs, such as read and write, one at a
 * time. A new instance has every flag false, because boolean fields default to false and no
 * constructor changes them.
 */
package com.beltelio.chat.bean;

/**
 * 权限列表
 */
public class Permission {
    //日历读写
    private boolean READ_CALENDAR;
    /**
     * The write flag stands apart from the read flag above; setting one true leaves the other as
     * it was.
     */
    private boolean WRITE_CALENDAR;

    //相机
    private boolean CAMERA;

    //通讯录读写
    private boolean READ_CONTACTS;
    private boolean WRITE_CONTACTS;
    /**
     * GET_ACCOUNTS sits with the contacts flags, but nothing ties it to them.
     */
    private boolean GET_ACCOUNTS;

    //定位
    private boolean ACCESS_FINE_LOCATION;//准确定位
    /**
     * Fine and coarse location are kept as two flags, and setting the fine one true does not turn
     * on the coarse one.
     */
    private boolean ACCESS_COARSE_LOCATION;//模糊定位

    //麦克风
    private boolean RECORD_AUDIO;

    //状态
    private boolean READ_PHONE_STATE;//访问电话状态
    /**
     * CALL_PHONE is not linked to READ_PHONE_STATE, so either can be true while the other is
     * false.
     */
    private boolean CALL_PHONE;//直接拨打电话

    //通话记录读写
    private boolean READ_CALL_LOG;
    private boolean WRITE_CALL_LOG;

    /**
     * These three flags have no group heading of their own but behave like every other flag.
     */
    private boolean ADD_VOICEMAIL;//添加语音信箱
    private boolean USE_SIP;//使用SIP

    /**
     * Defaults to false like the rest until its setter is called.
     */
    private boolean PROCESS_OUTGOING_CALLS;//处理（网络）呼出电话

    //传感器
    private boolean BODY_SENSORS;//身体传感器（如心率仪表）

    //短信相关
    private boolean SEND_SMS;
    private boolean RECEIVE_SMS;
    /**
     * The SMS, WAP push and MMS flags are all separate, so a true SEND_SMS says nothing about
     * receiving or reading.
     */
    private boolean READ_SMS;
    private boolean RECEIVE_WAP_PUSH;//接收WAP PUSH信息
    private boolean RECEIVE_MMS;//接受彩信

    //存储空间读写
    private boolean READ_EXTERNAL_STORAGE;
    /**
     * Storage write does not imply storage read, since both are plain separate fields.
     */
    private boolean WRITE_EXTERNAL_STORAGE;

    /**
     * Every getter name is "is" followed by the field name with its capitals and underscores, so
     * any code that looks up a flag by its accessor name must use that exact spelling.
     */
    public boolean isREAD_CALENDAR() {
        return READ_CALENDAR;
    }

    /**
     * Every setter assigns its value with no check or side effect, so calling it again with the
     * same value changes nothing.
     */
    public void setREAD_CALENDAR(boolean READ_CALENDAR) {
        this.READ_CALENDAR = READ_CALENDAR;
    }

    public boolean isWRITE_CALENDAR() {
        return WRITE_CALENDAR;
    }

    public void setWRITE_CALENDAR(boolean WRITE_CALENDAR) {
        this.WRITE_CALENDAR = WRITE_CALENDAR;
    }

    public boolean isCAMERA() {
        return CAMERA;
    }

    public void setCAMERA(boolean CAMERA) {
        this.CAMERA = CAMERA;
    }

    public boolean isREAD_CONTACTS() {
        return READ_CONTACTS;
    }

    public void setREAD_CONTACTS(boolean READ_CONTACTS) {
        this.READ_CONTACTS = READ_CONTACTS;
    }

    public boolean isWRITE_CONTACTS() {
        return WRITE_CONTACTS;
    }

    public void setWRITE_CONTACTS(boolean WRITE_CONTACTS) {
        this.WRITE_CONTACTS = WRITE_CONTACTS;
    }

    public boolean isGET_ACCOUNTS() {
        return GET_ACCOUNTS;
    }

    public void setGET_ACCOUNTS(boolean GET_ACCOUNTS) {
        this.GET_ACCOUNTS = GET_ACCOUNTS;
    }

    /**
     * Returns only the fine location flag, with no fallback to the coarse one.
     */
    public boolean isACCESS_FINE_LOCATION() {
        return ACCESS_FINE_LOCATION;
    }

    public void setACCESS_FINE_LOCATION(boolean ACCESS_FINE_LOCATION) {
        this.ACCESS_FINE_LOCATION = ACCESS_FINE_LOCATION;
    }

    public boolean isACCESS_COARSE_LOCATION() {
        return ACCESS_COARSE_LOCATION;
    }

    public void setACCESS_COARSE_LOCATION(boolean ACCESS_COARSE_LOCATION) {
        this.ACCESS_COARSE_LOCATION = ACCESS_COARSE_LOCATION;
    }

    public boolean isRECORD_AUDIO() {
        return RECORD_AUDIO;
    }

    public void setRECORD_AUDIO(boolean RECORD_AUDIO) {
        this.RECORD_AUDIO = RECORD_AUDIO;
    }

    public boolean isREAD_PHONE_STATE() {
        return READ_PHONE_STATE;
    }

    public void setREAD_PHONE_STATE(boolean READ_PHONE_STATE) {
        this.READ_PHONE_STATE = READ_PHONE_STATE;
    }

    public boolean isCALL_PHONE() {
        return CALL_PHONE;
    }

    public void setCALL_PHONE(boolean CALL_PHONE) {
        this.CALL_PHONE = CALL_PHONE;
    }

    public boolean isREAD_CALL_LOG() {
        return READ_CALL_LOG;
    }

    public void setREAD_CALL_LOG(boolean READ_CALL_LOG) {
        this.READ_CALL_LOG = READ_CALL_LOG;
    }

    public boolean isWRITE_CALL_LOG() {
        return WRITE_CALL_LOG;
    }

    public void setWRITE_CALL_LOG(boolean WRITE_CALL_LOG) {
        this.WRITE_CALL_LOG = WRITE_CALL_LOG;
    }

    public boolean isADD_VOICEMAIL() {
        return ADD_VOICEMAIL;
    }

    public void setADD_VOICEMAIL(boolean ADD_VOICEMAIL) {
        this.ADD_VOICEMAIL = ADD_VOICEMAIL;
    }

    public boolean isUSE_SIP() {
        return USE_SIP;
    }

    public void setUSE_SIP(boolean USE_SIP) {
        this.USE_SIP = USE_SIP;
    }

    public boolean isPROCESS_OUTGOING_CALLS() {
        return PROCESS_OUTGOING_CALLS;
    }

    public void setPROCESS_OUTGOING_CALLS(boolean PROCESS_OUTGOING_CALLS) {
        this.PROCESS_OUTGOING_CALLS = PROCESS_OUTGOING_CALLS;
    }

    public boolean isBODY_SENSORS() {
        return BODY_SENSORS;
    }

    public void setBODY_SENSORS(boolean BODY_SENSORS) {
        this.BODY_SENSORS = BODY_SENSORS;
    }

    public boolean isSEND_SMS() {
        return SEND_SMS;
    }

    public void setSEND_SMS(boolean SEND_SMS) {
        this.SEND_SMS = SEND_SMS;
    }

    public boolean isRECEIVE_SMS() {
        return RECEIVE_SMS;
    }

    public void setRECEIVE_SMS(boolean RECEIVE_SMS) {
        this.RECEIVE_SMS = RECEIVE_SMS;
    }

    public boolean isREAD_SMS() {
        return READ_SMS;
    }

    public void setREAD_SMS(boolean READ_SMS) {
        this.READ_SMS = READ_SMS;
    }

    public boolean isRECEIVE_WAP_PUSH() {
        return RECEIVE_WAP_PUSH;
    }

    public void setRECEIVE_WAP_PUSH(boolean RECEIVE_WAP_PUSH) {
        this.RECEIVE_WAP_PUSH = RECEIVE_WAP_PUSH;
    }

    public boolean isRECEIVE_MMS() {
        return RECEIVE_MMS;
    }

    public void setRECEIVE_MMS(boolean RECEIVE_MMS) {
        this.RECEIVE_MMS = RECEIVE_MMS;
    }

    public boolean isREAD_EXTERNAL_STORAGE() {
        return READ_EXTERNAL_STORAGE;
    }

    public void setREAD_EXTERNAL_STORAGE(boolean READ_EXTERNAL_STORAGE) {
        this.READ_EXTERNAL_STORAGE = READ_EXTERNAL_STORAGE;
    }

    public boolean isWRITE_EXTERNAL_STORAGE() {
        return WRITE_EXTERNAL_STORAGE;
    }

    /**
     * The last accessor pair follows the same direct read and write pattern as all the others.
     */
    public void setWRITE_EXTERNAL_STORAGE(boolean WRITE_EXTERNAL_STORAGE) {
        this.WRITE_EXTERNAL_STORAGE = WRITE_EXTERNAL_STORAGE;
    }
}
