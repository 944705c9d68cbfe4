package com.syvitia.android.core.model;

/** The community sign-in: who the player is there and the token for its pages. */
public class LoginModel {
    public String uin;
    public String gameId;
    public String bindUin;
    public String accessToken;
    public String macKey;
    public String headImgUrl;
    /** When the token expires, in milliseconds since the epoch. */
    public long expireAt;
    public ConfigModel config;
}
