package com.gpc.sdk.agreementsigning;

import com.gpc.sdk.agreementsigning.listener.GPCGuardianVerificationRequestListener;

/** The agreement signing of one code key: the guardian verification of minors. */
public interface GPCAgreementSigning {
    void requestGuardianVerificationState(GPCGuardianVerificationRequestListener listener);
}
