package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.error.IGGException;

public interface IGGEmailVerficationCodeSenderListener {
    /** The result (resend countdown) on success, else null. */
    void onSend(IGGException exception, IGGEmailVerficationCodeSenderResult result);
}
