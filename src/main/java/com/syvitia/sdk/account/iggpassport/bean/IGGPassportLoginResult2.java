/*
 * Holds the passport token that IGGPassportLoginManager delivers on success; the token may be
 * null.
 */
package com.syvitia.sdk.account.iggpassport.bean;

public class IGGPassportLoginResult2 {
    private String token;

    public IGGPassportLoginResult2() {

    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
