package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.error.IGGException;

public class IGGThirdPartyAccountLoginScene {

    /**
     * Interface definition for a callback to be invoked when the performing checkCandidate action is completed.
     */
    public interface IGGThirdPartyAccountLoginCheckListener {
        /**
         * Called when the performing checkCandidate action is completed.
         *
         * @param error                         The result code is represented by {@code IGGException}.
         * @param isBinding                     Indicates whether this Third-party Account has been bound by a IGGID.
         * @param IGGID                         The IGGID of the Third-party Account.
         */
        void onComplete(IGGException error, boolean isBinding, String IGGID);
    }

    public void checkCandidate(IGGThirdPartyAuthorizationProfile thirdPartyAuthorization, final IGGThirdPartyAccountLoginCheckListener listener) {
        // The error is not checked first: isBinding and IGGID are forwarded as received.
        // isAssigned is dropped, so callers of this scene cannot see it.
        IGGLogin.sharedInstance().checkThirdPartyAccountHasBind(thirdPartyAuthorization, new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(IGGException error, String IGGID, boolean isBinding, boolean isAssigned) {
                listener.onComplete(error, isBinding, IGGID);
            }
        });
    }

    /**
     * Interface definition for a callback to be invoked when the performing login action is completed.
     */
    public interface IGGThirdPartyAccountLoginListener {
        /**
         * Called when the performing login action is completed.
         *
         * @param error                     The result code is represented by {@code IGGException}.
         * @param session                   The IGGSession of the Third-party Account.
         */
        void onComplete(IGGException error, IGGSession session);
    }

    public void login(IGGThirdPartyAuthorizationProfile thirdPartyAuthorization, final IGGThirdPartyAccountLoginListener listener) {
        // Logs in without creating an account, while createAndLogin below is the path that creates
        // one. Error and session are forwarded unchanged.
        IGGLogin.sharedInstance().loginWithThirdPartyAccount(thirdPartyAuthorization, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException error, IGGSession session) {
                listener.onComplete(error,session);
            }
        });
    }

    /**
     * Interface definition for a callback to be invoked when the performing createAndLogin action is completed.
     */
    public interface IGGThirdPartyAccountCreateAndLoginListener {
        /**
         * Called when the performing createAndLogin action is completed.
         *
         * @param error                     The result code is represented by {@code IGGException}.
         * @param session                   The IGGSession of the Third-party Account.
         */
        void onComplete(IGGException error, IGGSession session);
    }

    /**
     * Creates an account with the Third-party Account authorization, then starts
     * a new login session with it.
     *
     * @param thirdPartyAuthorization   The authorization profile of the Third-party Account.
     * @param listener                  The callback interface for results.
     */
    public void createAndLogin(IGGThirdPartyAuthorizationProfile thirdPartyAuthorization, final IGGThirdPartyAccountCreateAndLoginListener listener)
    {
        // The profile is passed on as given. Error and session are forwarded unchanged.
        IGGLogin.sharedInstance().createAndLoginWithThirdPartyAuthorization(thirdPartyAuthorization, new
                IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException error, IGGSession IGGAccountSession) {
                listener.onComplete(error,IGGAccountSession);
            }
        });
    }

}
