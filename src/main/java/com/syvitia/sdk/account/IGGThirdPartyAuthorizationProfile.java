/*
 * Holds a third-party platform id and access token, and turns the token into the JSON text that
 * IGGLogin sends as platform_token.
 */
package com.syvitia.sdk.account;

/**
 * Third-party authorization profile
 *
 */
public class IGGThirdPartyAuthorizationProfile
{
    private String platform;

    private String token;

    /**
     * 第三方平台id
     * @return
     */
    public String getPlatform()
    {
        return this.platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    /**
     * 第三方平台accesstoken
     * @return
     */
    public String getToken()
    {
        return this.token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    @Override
    public String toString()
    {
        // Only the token goes into the JSON; the platform is sent separately as type.
        return "{\"token\":\"" + this.token + "\"}";
    }

}
