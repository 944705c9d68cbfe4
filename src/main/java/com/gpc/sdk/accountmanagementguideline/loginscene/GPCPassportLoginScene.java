package com.gpc.sdk.accountmanagementguideline.loginscene;

import android.app.Activity;
import android.content.Intent;

import com.syvitia.sdk.account.iggpassport.IGGPassportLoginManager;
import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginBehavior;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGThirdPartyAccountLoginScene;
import com.syvitia.sdk.error.IGGException;

/**
 * Login with a passport account: the passport page signs the player in, then the account service
 * tells whether that account is bound to a game account. The page reports to the activity, which
 * hands its result on through onActivityResult.
 */
public class GPCPassportLoginScene {
    public interface GPCPassportLoginCheckListener {
        void onComplete(IGGException error, GPCPassportLoginResult result);
    }

    private final IGGPassportLoginManager manager = new IGGPassportLoginManager();

    public GPCPassportLoginScene setBehavior(IGGPassportLoginBehavior behavior) {
        manager.setLoginBehavior(behavior);
        return this;
    }

    public void checkCandidate(Activity activity, final GPCPassportLoginCheckListener listener) {
        manager.startLogin(IGGPassportLoginManager.REQUEST_CODE_LOGIN, activity, (error, passport) -> {
            if (error.isOccurred()) {
                listener.onComplete(error, null);
                return;
            }
            final GPCPassportLoginContext context = new GPCPassportLoginContext(passport.getToken());
            new IGGThirdPartyAccountLoginScene().checkCandidate(context.profile, (e, isBinding, iggId) ->
                    listener.onComplete(e, e.isOccurred() ? null : new GPCPassportLoginResult(isBinding, iggId, context)));
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        manager.onActivityResult(requestCode, resultCode, data);
    }
}
