package com.syvitia.sdk.account.mobilephonenumberauthentication.model;

/** A sent mobile-phone verification code: the seconds until another may be sent. */
public class MobilePhoneNumberVerificationCodeResult {
    private int countdown;

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }
}
