/*
 * Binds the current account to an email address in three steps: checkCandidate asks the login
 * service whether the address is already bound, sendVerificationCode mails a code to the address
 * that the check recorded, and bind attaches the email through the session held by the account
 * management guideline's proxy. The only state shared between calls is the email authentication
 * object, which carries the checked address from the first step to the second. Each method reports
 * through its own listener, passing on the service's error.
 */
package com.syvitia.sdk.accountmanagementguideline.bindscene;

import android.content.Context;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.error.IGGException;

/**
 * This class defines the API of binding IGGID to email.
 */
public class IGGEmailBindingScene {

    /**
     * Created once per scene. It holds the address recorded by checkCandidate, so the same scene
     * instance must be used for both the check and the send steps.
     */
    private IGGAccountEmailAuthentication emailAuthentication;

    /**
     * Interface definition for a callback to be invoked when the performing checking in binding action is completed.
     */
    public interface IGGEmailBindingCheckingListener {
        /**
         * Called when the performing checking in  binding action is completed.
         *
         * @param error
         *            The result code is represented by {@code IGGException}.
         */
        void onComplete(IGGException error, IGGAccountEmailAuthentication.IGGCandidateState accountState, String IGGID);
    }


    public IGGEmailBindingScene(Context context) {
        emailAuthentication = new IGGAccountEmailAuthentication(context);
    }

    /**
     * Maps the bind-state answer to a candidate state: a bound address gives UNAVAIABLE, an
     * unbound but assigned one gives AVALIABLE_BOUND_IN_OTHER_GAME, and any other gives AVALIABLE.
     * A failed query gives UNAVAIABLE with a null IGGID.
     */
    public void checkCandidate(final String email, final IGGEmailBindingCheckingListener listener) {
        IGGLogin.sharedInstance().checkEmailHasBind(email, new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(IGGException error, String IGGID, boolean isBinding, boolean isAssigned) {
                if (error.isNone()) {
                    // An address that is already bound is rejected without being recorded, so a
                    // later sendVerificationCode does not use it.
                    if (isBinding) {
                        listener.onComplete(error, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE, IGGID);
                    } else {
                        if (isAssigned) {
                            // The address is recorded before the listener runs, so a send started
                            // from inside the callback already sees it.
                            emailAuthentication.setHistoryEmail(email);
                            listener.onComplete(error, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE_BOUND_IN_OTHER_GAME, IGGID);
                        } else {
                            emailAuthentication.setHistoryEmail(email);
                            listener.onComplete(error, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE, IGGID);
                        }
                    }
                } else {
                    listener.onComplete(error, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE, null);
                }
            }
        });
    }

    /**
     * Sends to the address last recorded by checkCandidate instead of taking one as an argument;
     * call it only after a check has reported an available state.
     */
    public void sendVerificationCode(final IGGSendEmailVerificationCodeListener listener) {
        emailAuthentication.sendVerificationCodeForBinding(emailAuthentication.getHistoryEmail(),
                new IGGEmailVerficationCodeSenderListener() {
                    @Override
                    public void onSend(IGGException error, IGGEmailVerficationCodeSenderResult result) {
                        listener.onComplete(error, result);
                    }
                });
    }

    /**
     * The service's success flag is not forwarded, so callers must judge the outcome from error
     * alone.
     */
    public void bind(final String email, final String password, final String verificationCode, final IGGEmailVerificationCodeBindingListener listener) {
        IGGAccountManagementGuideline.sharedInstance().getProxy().getIGGSession().bindToEmail(email,
                password, verificationCode, new IGGSession.IGGBindEmailListener() {
                    @Override
                    public void onBind(IGGException error, boolean success, String email) {
                        listener.onComplete(error,email);
                    }
                });
    }

    /**
     * Binds without a verification code, going through the same session and the same listener
     * mapping as the other bind.
     */
    public void bind(final String email, final String password, final IGGEmailPasswordBindingListener listener) {
        IGGAccountManagementGuideline.sharedInstance().getProxy().getIGGSession().bindToEmail(email,
                password, new IGGSession.IGGBindEmailListener() {
                    @Override
                    public void onBind(IGGException error, boolean success, String email) {
                        listener.onComplete(error,email);
                    }
                });
    }

    public interface IGGSendEmailVerificationCodeListener {
        void onComplete(IGGException error, IGGEmailVerficationCodeSenderResult result);
    }

    public interface IGGEmailVerificationCodeBindingListener {
        void onComplete(IGGException error, String email);
    }

    public interface IGGEmailPasswordBindingListener {
        void onComplete(IGGException error, String email);
    }

}
