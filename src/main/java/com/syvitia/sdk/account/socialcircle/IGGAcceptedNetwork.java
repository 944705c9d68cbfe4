package com.syvitia.sdk.account.socialcircle;

/** A third-party network whose users can be friends of a player; name is its type (e.g. "facebook"). */
public class IGGAcceptedNetwork {
    public String name;

    public IGGAcceptedNetwork() {
    }
}
