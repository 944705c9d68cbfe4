package com.syvitia.sdk.account.socialcircle;

import com.syvitia.sdk.error.IGGException;

import java.util.List;

public interface IGGSocialCircleListener {
    void onRegisteringFinished(IGGException exception);

    /** The suggested players on success, else null. */
    void onFindingFinished(IGGException exception, List<IGGSocialCircleSuggestion> suggestions);
}
