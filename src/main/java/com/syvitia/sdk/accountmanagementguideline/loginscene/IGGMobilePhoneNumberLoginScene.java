package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.mobilephonenumberauthentication.SendCodeCallback;
import com.syvitia.sdk.account.mobilephonenumberauthentication.model.MobilePhoneNumberVerificationCodeResult;
import com.syvitia.sdk.error.IGGException;

class IGGMobilePhoneNumberLoginScene {

    /**
     * Both send methods go through this one SendCodeCallback, created once in the constructor.
     */
    private SendCodeCallback mobilePhoneNumberAuthentication;

    public IGGMobilePhoneNumberLoginScene() {
        mobilePhoneNumberAuthentication = new SendCodeCallback();
    }

    /**
     * Interface definition for a callback to be invoked when the performing checkCandidate action is completed.
     */
    public interface IGGMobilePhoneNumberCheckCandidateListener {
        /**
         * Called when the performing checkCandidate action is completed.
         *
         * @param error
         *            The result code is represented by {@code IGGException}.
         */
        void onComplete(IGGException error, boolean isBinding, String fetchedAccessKey);
    }

    public void checkCandidate(String phoneNumber, IGGMobilePhoneNumberCheckCandidateListener listener) {
    }

    /**
     * Interface definition for a callback to be invoked when the performing sendVerificationCode action is completed.
     */
    public interface IGGSendVerificationCodeListener {
        /**
         * Called when the performing sendVerificationCode action is completed.
         *
         * @param error
         *            The result code is represented by {@code IGGException}.
         */
        void onComplete(IGGException error, MobilePhoneNumberVerificationCodeResult result);
    }

    /**
     * Sends the code meant for logging in. sendVerificationCodeForCreating below sends the one for
     * a new account. Error and result are forwarded unchanged.
     */
    public void sendVerificationCodeForLogin(String phoneNumber, final IGGSendVerificationCodeListener listener) {
        mobilePhoneNumberAuthentication.sendVerificationCodeForLogin(phoneNumber, new SendCodeCallback.ResultListener() {
            @Override
            public void onComplete(IGGException error, MobilePhoneNumberVerificationCodeResult result) {
                listener.onComplete(error, result);
            }
        });

    }

    public void sendVerificationCodeForCreating(String phoneNumber, final IGGSendVerificationCodeListener listener) {

        // Same forwarding as the login variant, but the code is requested for creating an account.
        mobilePhoneNumberAuthentication.sendVerificationCodeForCreating(phoneNumber, new SendCodeCallback.ResultListener() {
            @Override
            public void onComplete(IGGException error, MobilePhoneNumberVerificationCodeResult result) {
                listener.onComplete(error, result);
            }
        });

    }

    /**
     * Interface definition for a callback to be invoked when the performing login action is completed.
     */
    public interface IGGMobilePhoneNumberLoginListener {
        /**
         * Called when the performing login action is completed.
         *
         * @param error
         *            The result code is represented by {@code IGGException}.
         * @param session           The IGGSession of the logged-in account.
         */
        void onComplete(IGGException error, IGGSession session);
    }

    /**
     * Creates a session from the values of the given session; the created session is not kept.
     */
    public void recreateSession(IGGSession session) {
        // session must be non-null, since every value is read from it. The seven values must stay
        // in quickCreate's parameter order: login type, IGGID, access key, bind flag, time to
        // verify, third-platform access key, then third-platform id.
        IGGSession.quickCreate(session.getLoginType(), session.getIGGId(), session.getAccesskey(), session.isHasBind(),
                session.getTimeToVerify(), session.getThirdPlatformAccessKey(),session.getThirdPlatformId());
    }

    public void login(String phoneNumber, String verificationCode, final IGGMobilePhoneNumberLoginListener listener) {
    }



    public void createAndLogin(String phoneNumber, String verificationCode, final IGGMobilePhoneNumberLoginListener listener){
    }


}
