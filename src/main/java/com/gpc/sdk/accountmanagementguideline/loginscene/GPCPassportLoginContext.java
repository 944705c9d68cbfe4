package com.gpc.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.accountmanagementguideline.loginscene.IGGThirdPartyAccountLoginScene;
import com.syvitia.sdk.error.IGGException;

/** The passport account the player signed in with, to log in as its game account or create one for it. */
public class GPCPassportLoginContext {
    public interface GPCPassportLoginListener {
        void onComplete(IGGException error, IGGSession session);
    }

    public interface GPCPassportCreateAndLoginListener {
        void onComplete(IGGException error, IGGSession session);
    }

    final IGGThirdPartyAuthorizationProfile profile = new IGGThirdPartyAuthorizationProfile();

    /** token: what the passport page handed back for the account. */
    GPCPassportLoginContext(String token) {
        profile.setPlatform(IGGLoginType.getLoginTypeValue(IGGLoginType.IGG_ACCOUNT.name()));
        profile.setToken(token);
    }

    /** Logs in as the game account the passport account is bound to. */
    public void login(GPCPassportLoginListener listener) {
        new IGGThirdPartyAccountLoginScene().login(profile, listener::onComplete);
    }

    /** Creates a game account bound to the passport account and logs in as it. */
    public void createAndLogin(GPCPassportCreateAndLoginListener listener) {
        new IGGThirdPartyAccountLoginScene().createAndLogin(profile, listener::onComplete);
    }
}
