package com.syvitia.sdk.account.verificationcode;

import com.syvitia.sdk.error.IGGException;

/** Told whether the verification code went out; the sender passes no result (null). */
public interface VerificationCodeSendCallback {
    void onSend(IGGException exception, Object result);
}
