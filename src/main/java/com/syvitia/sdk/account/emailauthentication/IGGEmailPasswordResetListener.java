/*
 * Receives the outcome of an email password reset as an IGGException.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.error.IGGException;

public interface IGGEmailPasswordResetListener {
    void onResult(IGGException exception);
}
