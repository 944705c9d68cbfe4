package com.gpc.sdk.agreementsigning;

import com.gpc.sdk.agreementsigning.listener.GPCCheckAgreementsPendingSigningListener;
import com.gpc.sdk.agreementsigning.listener.GPCCheckCOPPAStatusListener;
import com.gpc.sdk.agreementsigning.listener.GPCRestoreAssignedAgreementsListener;
import com.syvitia.sdk.agreementsigning.IGGSigningListener;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile;

import java.util.List;

/**
 * Agreements with consents (V2): the device accepts them (presigns) before any login, and the
 * player's account signs what the device accepted once logged in.
 */
public interface GPCAgreementSigningV2 {
    void checkAgreementsPendingSigning(GPCCheckAgreementsPendingSigningListener listener);

    /** Accepts the file's agreements with the consents given (positive) and refused (negative). */
    void presignedEUSpecialConditions(IGGAgreementSigningFile file, List<String> positiveIds, List<String> negativeIds);

    void presigned(IGGAgreementSigningFile file);

    /** Signs, as the stored session's account, what this device accepted. */
    void sign(IGGSigningListener listener);

    void restoreAssignedAgreements(GPCRestoreAssignedAgreementsListener listener);

    void updateUserConsent(List<String> positiveIds, List<String> negativeIds, IGGSigningListener listener);

    void checkCOPPAStatus(GPCCheckCOPPAStatusListener listener);
}
