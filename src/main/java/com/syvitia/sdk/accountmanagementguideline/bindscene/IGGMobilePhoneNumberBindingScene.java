package com.syvitia.sdk.accountmanagementguideline.bindscene;

import com.syvitia.sdk.account.mobilephonenumberauthentication.SendCodeCallback;
import com.syvitia.sdk.account.mobilephonenumberauthentication.model.MobilePhoneNumberVerificationCodeResult;
import com.syvitia.sdk.error.IGGException;

/**
 * Package-private, so only classes in this package can reach it.
 */
class IGGMobilePhoneNumberBindingScene {

    /**
     * Every code this scene sends goes through this one SendCodeCallback, created once in the
     * constructor.
     */
    private SendCodeCallback mobilePhoneNumberAuthentication;

    public IGGMobilePhoneNumberBindingScene() {
        mobilePhoneNumberAuthentication = new SendCodeCallback();
    }

    /**
     * Interface definition for a callback to be invoked when the performing checkCandidate action is completed.
     */
    public interface IGGMobilePhoneNumberCheckCandidateListener {
        /**
         * Called when the performing checkCandidate action is completed.
         *
         * @param error                 The result code is represented by {@code IGGException}.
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
         * @param error                             The result code is represented by {@code IGGException}.
         * @param result                            The result structure of sending mobile phone number verification code.
         */
        void onComplete(IGGException error, MobilePhoneNumberVerificationCodeResult result);
    }

    /**
     * Sends a binding code to the given number. The scene does not store the number, so callers
     * must keep it themselves. Error and result are forwarded unchanged.
     */
    public void sendVerificationCode(String phoneNumber, IGGSendVerificationCodeListener listener) {
        mobilePhoneNumberAuthentication.sendVerificationCodeForBinding(phoneNumber, new SendCodeCallback.ResultListener() {
            @Override
            public void onComplete(IGGException error, MobilePhoneNumberVerificationCodeResult result) {
                listener.onComplete(error, result);
            }
        });


    }

    /**
     * Interface definition for a callback to be invoked when the performing phone number binding action is completed.
     */
    public interface IGGBindMobilePhoneNumberListener {
        /**
         * Called when the performing phone number binding action is completed.
         *
         * @param error
         *            The result code is represented by {@code IGGException}.
         */
        void onComplete(IGGException error, String editedNumber);
    }

    public void bind(String phoneNumber, String verificationCode, IGGBindMobilePhoneNumberListener listener) {
    }

}
