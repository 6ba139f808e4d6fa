/*
 * Carries one group member's record as nineteen string fields, each with a getter and setter, and
 * no logic. Because it is Serializable every field is written with the object. No serialVersionUID
 * is declared, so adding or renaming a field changes the derived one.
 */
package com.beltelio.chat.bean;

/**
 * A member of a chat group, with the profile fields the group screens show.
 */
public class GroupMember implements java.io.Serializable {
    /**
     * id, member_id and member_jid are three independent strings; none is derived from another.
     */
    private String id;
    private String name;
    private String member_id;
    private String member_jid;
    private String image_url;
    /**
     * A flag held as text, as isDND, isBlocked and video are too, so tests on it must compare
     * string content with equals and not ==.
     */
    private String is_admin;
    /**
     * Links the member to a group. Nothing here checks that it matches a Group's group_jid.
     */
    private String groupjid;
    private String isDND;
    private String contact_me;
    /**
     * Kept as the text supplied; no date parsing happens here.
     */
    private String dob;
    private String email;
    /**
     * Country code and country name are set separately and are not checked against each other.
     */
    private String country_code;
    private String country_name;
    private String gender;
    private String isBlocked;
    private String video;
    /**
     * The three language fields are plain strings with no list of allowed values.
     */
    private String selfie_language;
    private String mother_language;
    private String other_language;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMember_jid() {
        return member_jid;
    }

    public void setMember_jid(String member_jid) {
        this.member_jid = member_jid;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getIs_admin() {
        return is_admin;
    }

    public void setIs_admin(String is_admin) {
        this.is_admin = is_admin;
    }

    public String getGroupjid() {
        return groupjid;
    }

    public void setGroupjid(String groupjid) {
        this.groupjid = groupjid;
    }

    public String getIsDND() {
        return isDND;
    }

    public void setIsDND(String isDND) {
        this.isDND = isDND;
    }

    public String getContact_me() {
        return contact_me;
    }

    public void setContact_me(String contact_me) {
        this.contact_me = contact_me;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getSelfie_language() {
        return selfie_language;
    }

    public void setSelfie_language(String selfie_language) {
        this.selfie_language = selfie_language;
    }

    public String getMother_language() {
        return mother_language;
    }

    public void setMother_language(String mother_language) {
        this.mother_language = mother_language;
    }

    public String getOther_language() {
        return other_language;
    }

    public void setOther_language(String other_language) {
        this.other_language = other_language;
    }
}
