package com.gpc.sdk.agreementsigning.listener;

import com.gpc.sdk.agreementsigning.bean.GPCAgreementSigningInSetting;
import com.syvitia.sdk.error.IGGException;

import java.util.List;

public interface GPCRestoreAssignedAgreementsListener {
    /** setting: null when the player has signed nothing yet. */
    void onSuccess(GPCAgreementSigningInSetting setting, List<String> positiveIds, List<String> negativeIds);

    void onFailure(IGGException exception);
}
