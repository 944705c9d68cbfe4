/*
 * Receives the outcome of an email password change as an IGGException.
 */
package com.syvitia.sdk.account.emailauthentication;

import com.syvitia.sdk.error.IGGException;

public interface IGGEmailPasswordModifyListener {
    void onResult(IGGException exception);
}
