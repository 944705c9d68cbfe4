package com.syvitia.sdk.accountmanagementguideline.loginscene;

import android.content.Context;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.error.IGGException;

public class IGGEmailLoginScene {

    /**
     * Holds the email recorded by checkCandidate or by sendVerificationCode.
     */
    private IGGAccountEmailAuthentication emailAuthentication;

    /**
     * Interface definition for a callback to be invoked when the performing checkCandidate action is completed.
     */
    public interface IGGEmailLoginCheckListener {
        /**
         * Called when the performing checkCandidate action is completed.
         *
         * @param error
         *            The result code is represented by {@code IGGException}.
         * @param accountState          Indicate whether the email address is available.
         * @param IGGID                 The IGGID of the email address. It's {@code null} if error occurs.
         */
        void onComplete(IGGException error, IGGAccountEmailAuthentication.IGGCandidateState accountState, String IGGID);
    }

    /**
     * The context goes only to the email authentication object this scene uses.
     */
    public IGGEmailLoginScene(Context context) {
        emailAuthentication = new IGGAccountEmailAuthentication(context);
    }

    /**
     * Maps the bind state the same way the binding scene does. On error the result is UNAVAIABLE
     * with a null IGGID. A bound email gives UNAVAIABLE with its IGGID and is not recorded.
     * Otherwise the email is recorded, and the state is AVALIABLE_BOUND_IN_OTHER_GAME when
     * isAssigned, else AVALIABLE.
     */
    public void checkCandidate(final String email, final IGGEmailLoginCheckListener listener) {
        IGGLogin.sharedInstance().checkEmailHasBind(email, new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(IGGException error, String IGGID, boolean isBinding, boolean isAssigned) {
                if (error.isNone()) {
                    if(isBinding) {
                        listener.onComplete(error, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE, IGGID);
                    } else {
                        if(isAssigned) {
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
     * Interface definition for a callback to be invoked when the performing sendVerificationCode action is completed.
     */
    public interface IGGSendEmailVerificationCodeListener {
        /**
         * Called when the performing sendVerificationCode action is completed.
         *
         * @param error                         The result code is represented by {@code IGGException}.
         * @param result                        The Email verfication code sender result.
         */
        void onComplete(IGGException error, IGGEmailVerficationCodeSenderResult result);
    }


    /**
     * Unlike the binding scene, the caller passes the address. The code is for creating an
     * account.
     */
    public void sendVerificationCode(final String email, final IGGSendEmailVerificationCodeListener listener) {
        emailAuthentication.sendVerificationCodeForCreating(email,
                new IGGEmailVerficationCodeSenderListener() {
                    @Override
                    public void onSend(IGGException error, IGGEmailVerficationCodeSenderResult result) {
                        // The email is recorded even when error is set, and before the listener
                        // runs. The listener can therefore rely on the history already holding
                        // this address.
                        emailAuthentication.setHistoryEmail(email);
                        listener.onComplete(error, result);
                    }
                });
    }


    public interface IGGEmailCreateAndLoginListener {
        /**
         * Called when the performing createAndLogin action is completed.
         *
         * @param error
         *            The result code is represented by {@code IGGException}.
         * @param session           The IGGSession of the email account.
         */
        void onComplete(IGGException error, IGGSession session);
    }

    /**
     * Creates an account with the specified email, password and verification code, then starts
     * a new login session with it.
     */
    public void createAndLogin(final String email, final String password, final String verificationCode, final IGGEmailCreateAndLoginListener listener){
        // Expects the code sent by sendVerificationCode for this same email. Error and session are
        // forwarded unchanged.
        IGGLogin.sharedInstance().createAndLoginWithNewEmail(email, password,verificationCode, new IGGLoginListener(){
            @Override
            public void onLoginFinished(IGGException error, IGGSession session) {
                listener.onComplete(error, session);
            }
        });
    }

    /**
     * Creates an account with the specified email and password, then starts a new login session with it.
     */
    public void login(String email, String password, final IGGEmailCreateAndLoginListener listener) {
        // Overloads the login below. Both listener types have the same onComplete shape, so a
        // lambda or a null listener needs a cast to pick one. This overload creates the account
        // through createAndLoginWithEmail, while the other only logs in.
        IGGLogin.sharedInstance().createAndLoginWithEmail(email, password, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException error, IGGSession session) {
                listener.onComplete(error,session);
            }
        });
    }

    /**
     * Interface definition for a callback to be invoked when the performing login action is completed.
     */
    public interface IGGEmailPasswodLoginListener {
        /**
         * Called when the performing login action is completed.
         *
         * @param error
         *            The result code is represented by {@code IGGException}.
         * @param session           The IGGSession of Email/Password login.
         */
        void onComplete(IGGException error, IGGSession session);
    }

    public void login(String email, String password, final IGGEmailPasswodLoginListener listener) {
        // Logs in to an existing email account with a password only. No verification code is
        // involved.
        IGGLogin.sharedInstance().loginWithEmail(email, password, new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException error, IGGSession session) {
                listener.onComplete(error, session);
            }
        });
    }


}
