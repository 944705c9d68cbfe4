package com.gpc.sdk.agreementsigning.listener;

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.error.IGGException;

import java.util.List;

public interface GPCCheckAgreementsPendingSigningListener {
    /** positiveIds / negativeIds: the consents given and refused so far. */
    void onSuccess(IGGAgreementSigningStatus status, List<String> positiveIds, List<String> negativeIds);

    void onFailure(IGGException exception);
}
