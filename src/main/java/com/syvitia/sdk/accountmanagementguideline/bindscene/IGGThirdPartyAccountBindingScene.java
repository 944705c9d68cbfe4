package com.syvitia.sdk.accountmanagementguideline.bindscene;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.error.IGGException;

public class IGGThirdPartyAccountBindingScene {

    /**
     * Interface definition for a callback to be invoked when the performing binding action is completed.
     */
    public interface IGGThirdPartyAccountBindListener {
        /**
         * Called when the performing binding action is completed.
         *
         * @param error
         *            The result code is represented by {@code IGGException}.
         */
        void onComplete(IGGException error,String IGGId);
    }

    /**
     * Binds the profile to the account of the session held by the guideline proxy. getProxy() and
     * its session must be non-null. The error and IGGId are forwarded as received.
     */
    public void bind(IGGThirdPartyAuthorizationProfile profile, final IGGThirdPartyAccountBindListener listener) {
        IGGAccountManagementGuideline.sharedInstance().getProxy().getIGGSession().bindToThirdPartyAccount(profile, new IGGSession.IGGBindThirdPartyAccountListener() {
            @Override
            public void onComplete(IGGException error, String IGGId) {
                listener.onComplete(error,IGGId);
            }
        });
    }

}
