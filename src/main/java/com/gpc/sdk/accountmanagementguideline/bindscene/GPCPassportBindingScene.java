package com.gpc.sdk.accountmanagementguideline.bindscene;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.accountmanagementguideline.bindscene.IGGThirdPartyAccountBindingScene;
import com.syvitia.sdk.error.IGGException;

/**
 * Binding a passport account: the passport page signs the player in, then that account is bound to
 * the guideline's session. The page reports to the activity, which hands its result on through
 * onActivityResult.
 */
public class GPCPassportBindingScene {
    public interface GPCPassportBindingListener {
        /** iggidOrError: the game account bound to, null on error. */
        void onComplete(IGGException error, String iggidOrError);
    }

    private final IGGPassportLoginManager manager = new IGGPassportLoginManager();

    public void bind(Activity activity, final GPCPassportBindingListener listener) {
        manager.startLogin(IGGPassportLoginManager.REQUEST_CODE_BINDING, activity, (error, passport) -> {
            if (error.isOccurred()) {
                listener.onComplete(error, null);
                return;
            }
            IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();
            profile.setPlatform(IGGLoginType.getLoginTypeValue(IGGLoginType.IGG_ACCOUNT.name()));
            profile.setToken(passport.getToken());
            new IGGThirdPartyAccountBindingScene().bind(profile, listener::onComplete);
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        manager.onActivityResult(requestCode, resultCode, data);
    }
}
