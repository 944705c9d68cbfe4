/*
 * A single callback for a guardian-verification request. The exception tells success from failure,
 * and the verification carries the childhood state.
 */
package com.gpc.sdk.agreementsigning.listener;

import com.gpc.sdk.agreementsigning.bean.GPCAgreementSigningGuardianVerification;
import com.syvitia.sdk.error.IGGException;

public interface GPCGuardianVerificationRequestListener {
    /** verification: null on error. */
    void onResponse(IGGException exception, GPCAgreementSigningGuardianVerification verification);
}
