/*
 * Holds one backend user record as plain text fields, each with a getter and a setter. Nothing
 * here validates, parses or converts a value, so each field returns whatever its setter last
 * received and stays null until set.
 */
package com.beltelio.Model;

/**
 * A user from the match list or contact list of the backend.
 */
public class Contacts {
    /**
     * Identifier of this user as text. It is not checked for being empty or unique here, so two
     * instances can carry the same id.
     */
    private String id;
    private String mobile;
    /**
     * A flag held as a string, not a boolean, so readers must compare its text and allow for null
     * before the setter runs.
     */
    private String isRequestSent;
    /**
     * Both coordinates are kept as strings, not doubles. Any distance or map code must parse them
     * and cope with null or non-numeric text.
     */
    private String latitude;
    private String longitude;
    private String email;
    /**
     * Country code and country name are stored separately, and this class does not keep them
     * consistent with each other.
     */
    private String country_code;
    private String country_name;
    private String username;
    /**
     * Photo and video hold whatever reference was supplied; this class neither loads nor checks
     * them.
     */
    private String photo;
    private String selfie_language;
    private String video;
    private String gender;
    private String mother_language;
    private String other_language;
    /**
     * Distance is also text, so ordering by it as a string would put "10" before "9". Parse it
     * before comparing or sorting.
     */
    private String distance;
    /**
     * Date of birth is kept exactly as received, with no format enforced here.
     */
    private String dob;
    private String contact_me;
    /**
     * isBlocked and isContact are string flags like isRequestSent; compare their text rather than
     * expecting a boolean.
     */
    private String isBlocked;
    private String isContact;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIsRequestSent() {
        return isRequestSent;
    }

    public void setIsRequestSent(String isRequestSent) {
        this.isRequestSent = isRequestSent;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getSelfie_language() {
        return selfie_language;
    }

    public void setSelfie_language(String selfie_language) {
        this.selfie_language = selfie_language;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getContact_me() {
        return contact_me;
    }

    public void setContact_me(String contact_me) {
        this.contact_me = contact_me;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public String getIsContact() {
        return isContact;
    }

    public void setIsContact(String isContact) {
        this.isContact = isContact;
    }
}
