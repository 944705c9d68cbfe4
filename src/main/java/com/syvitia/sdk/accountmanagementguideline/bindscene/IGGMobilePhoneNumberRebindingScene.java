package com.syvitia.sdk.accountmanagementguideline.bindscene;

import com.syvitia.sdk.account.mobilephonenumberauthentication.SendCodeCallback;
import com.syvitia.sdk.account.mobilephonenumberauthentication.model.MobilePhoneNumberVerificationCodeResult;
import com.syvitia.sdk.error.IGGException;

/**
 * Package-private. All codes go through the single SendCodeCallback created in the constructor.
 */
class IGGMobilePhoneNumberRebindingScene {

    private SendCodeCallback mobilePhoneNumberAuthentication;

    public IGGMobilePhoneNumberRebindingScene() {
        mobilePhoneNumberAuthentication = new SendCodeCallback();
    }

    public interface IGGRebindingcheckCandidateListener {
        /**
         * Called when the performing checkCandidate action is completed.
         *
         * @param error                 The result code is represented by {@code IGGException}.
         */
        void onComplete(IGGException error, boolean available, long nextTime);
    }

    public void checkCandidate(final IGGRebindingcheckCandidateListener listener) {
    }

    public interface IGGSendVerificationCodeToCurrenPhoneListener {
        /**
         * Called when the performing sendVerificationCodeToCurrenPhone action is completed.
         *
         * @param error                             The result code is represented by {@code IGGException}.
         * @param result                            The result structure of sending mobile phone number verification code.
         */
        void onComplete(IGGException error, MobilePhoneNumberVerificationCodeResult result);
    }

    /**
     * No number is passed here. Which phone counts as current is decided by
     * mobilePhoneNumberAuthentication, not by this scene. Error and result are forwarded
     * unchanged.
     */
    public void sendVerificationCodeToCurrentPhone(final IGGSendVerificationCodeToCurrenPhoneListener listener) {
        mobilePhoneNumberAuthentication.sendVerificationCodeToCurrentPhone(new SendCodeCallback.ResultListener() {
            @Override
            public void onComplete(IGGException error, MobilePhoneNumberVerificationCodeResult result) {
                listener.onComplete(error, result);
            }
        });

    }

    public interface IGGIdentifyingOldNumberForRebindingListener {
        /**
         * Called when the performing identifyOldNumber action is completed.
         *
         * @param error
         *            The result code is represented by {@code IGGException}.
         */
        void onComplete(IGGException error);
    }

    public void identifyOldNumber(String verificationCode, IGGIdentifyingOldNumberForRebindingListener listener) {
    }

    /**
     * Interface definition for a callback to be invoked when the performing sendVerificationCodeToNewPhone action is completed.
     */
    public interface IGGSendVerificationCodeToNewPhoneListener {
        /**
         * Called when the performing sendVerificationCodeToNewPhone action is completed.
         *
         * @param error
         *            The result code is represented by {@code IGGException}.
         */
        void onComplete(IGGException error, MobilePhoneNumberVerificationCodeResult mobilePhoneNumberVerficationCodeResult);
    }

    /**
     * Sends to the number given here, which need not match the current phone. The scene does not
     * store the number. Error and result are forwarded unchanged.
     */
    public void sendVerificationCodeToNewPhone(String phoneNumber, final IGGSendVerificationCodeToNewPhoneListener listener) {
        mobilePhoneNumberAuthentication.sendVerificationCodeToNewPhone(phoneNumber, new SendCodeCallback.ResultListener() {
            @Override
            public void onComplete(IGGException error, MobilePhoneNumberVerificationCodeResult result) {
                listener.onComplete(error, result);
            }
        });
    }

    /**
     * Interface definition for a callback to be invoked when the performing rebind action is completed.
     */
    public interface IGGRebindWithPhoneNumberListener {
        /**
         * Called when the performing rebind action is completed.
         *
         * @param error
         *            The result code is represented by {@code IGGException}.
         */
        void onComplete(IGGException error, String editedNumber);
    }

    public void rebind(String phoneNumber, String verificationCode, IGGRebindWithPhoneNumberListener listener) {
    }



}
