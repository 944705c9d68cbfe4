package com.syvitia.sdk.instagram.models;

/** One account the player follows on Instagram. */
public class IGGInstagramFriend {
    public String userName;
    public String profilePicture;
    public String fullName;
    public String id;
}
