package com.beltelio.chat.bean;

/**
 * A contact's profile picture: the stored image and the URL it comes from.
 */
public class ProfileVCard {
    /**
     * The two are set separately, so changing the URL leaves the stored image as it was.
     */
    private String profileImage;
    private String profileUrl;

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }
}
