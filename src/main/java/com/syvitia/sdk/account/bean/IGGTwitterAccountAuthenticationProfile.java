/*
 * Holds a third-party authorization token with its token secret and renders both as a two-field
 * JSON-style object string.
 */
package com.syvitia.sdk.account.bean;

import com.syvitia.sdk.account.IGGThirdPartyAuthorizationProfile;

public class IGGTwitterAccountAuthenticationProfile extends IGGThirdPartyAuthorizationProfile {

    /**
     * token_secret.
     */
    private String tokenSecret;

    public String getTokenSecret() {
        return tokenSecret;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }

    @Override
    public String toString() {
        // Values are concatenated as they are, so an unset secret appears as the text null inside
        // its quotes.
        return "{\"token\":\"" + super.getToken() + "\",\"token_secret\":\"" + tokenSecret + "\"}";
    }
}
