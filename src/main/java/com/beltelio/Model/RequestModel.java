package com.beltelio.Model;

/** A user in a list of requests or blocks: id, name and photo. */
public class RequestModel {
    /**
     * user_id is the value posted as "friend_id" when BlockeduserlistAdapter unblocks this user.
     */
    private String user_id;
    private String username;
    private String profilepic;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }
}
