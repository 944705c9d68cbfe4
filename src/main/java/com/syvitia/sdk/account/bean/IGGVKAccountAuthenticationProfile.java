/*
 * Extends the third-party authorization profile with a captcha session id and captcha key, both
 * plain settable strings, and renders all three values as one JSON-style object string.
 */
package com.syvitia.sdk.account.bean;

import com.syvitia.sdk.account.IGGThirdPartyAuthorizationProfile;

public class IGGVKAccountAuthenticationProfile extends IGGThirdPartyAuthorizationProfile {

    /**
     * captcha_sid.
     */
    private String captchaSid;
    /**
     * Captcha key.
     */
    private String captchaKey;

    public String getCaptchaSid() {
        return captchaSid;
    }

    public void setCaptchaSid(String captchaSid) {
        this.captchaSid = captchaSid;
    }

    public String getCaptchaKey() {
        return captchaKey;
    }

    public void setCaptchaKey(String captchaKey) {
        this.captchaKey = captchaKey;
    }

    @Override
    public String toString() {
        // Fields are written in the order token, captcha_sid, captcha_key, and an unset captcha
        // field appears as the text null within its quotes.
        return "{\"token\":\"" + super.getToken() + "\",\"captcha_sid\":\"" + captchaSid + "\",\"captcha_key\":\"" + captchaKey + "\"}";
    }
}
