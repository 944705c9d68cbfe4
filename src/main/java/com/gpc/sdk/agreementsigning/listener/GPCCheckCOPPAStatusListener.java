/*
 * Receives the outcome of a COPPA status check: the status on success, otherwise the exception.
 */
package com.gpc.sdk.agreementsigning.listener;

import com.gpc.sdk.agreementsigning.bean.GPCCOPPAStatus;
import com.syvitia.sdk.error.IGGException;

public interface GPCCheckCOPPAStatusListener {
    void onSuccess(GPCCOPPAStatus status);

    void onFailure(IGGException exception);
}
