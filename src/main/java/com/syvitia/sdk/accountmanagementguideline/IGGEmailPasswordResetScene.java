/*
 * Offers the steps of an email password change. It checks whether an email can be used, sends a
 * verification code, and changes the password either with the current password or with an email
 * and code. Each method forwards to IGGLogin or to one IGGAccountEmailAuthentication held by the
 * scene. Each passes the error, and any result, on to the caller's listener without changing them.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.emailauthentication.IGGAccountEmailAuthentication;
import com.syvitia.sdk.account.emailauthentication.IGGEmailPasswordModifyListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailPasswordResetListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderListener;
import com.syvitia.sdk.account.emailauthentication.IGGEmailVerficationCodeSenderResult;
import com.syvitia.sdk.error.IGGException;

public class IGGEmailPasswordResetScene {

    public interface IGGEmailStateListener {
        void onComplete(IGGException error, IGGAccountEmailAuthentication.IGGCandidateState state);
    }

    public interface IGGSendVerificationCodeListener {

        void onComplete(IGGException error, IGGEmailVerficationCodeSenderResult result);
    }

    public interface IGGEmailUpdatePasswordListener {
        void onComplete(IGGException error);
    }


    public interface IGGEmailResetPasswordListener {
        void onComplete(IGGException error);
    }

    /**
     * Built once, from the constructor's context, and shared by the code-sending call and both
     * reset calls.
     */
    private IGGAccountEmailAuthentication accountEmailAuth;

    public IGGEmailPasswordResetScene(Context context) {
        accountEmailAuth = new IGGAccountEmailAuthentication(context);
    }

    /**
     * An error, or an email already bound, gives UNAVAIABLE, and the error is passed along with
     * it. An unbound email that is assigned gives AVALIABLE_BOUND_IN_OTHER_GAME, and any other
     * unbound email gives AVALIABLE.
     */
    public void checkCandidate(String email, final IGGEmailStateListener listener) {
        IGGLogin.sharedInstance().checkEmailHasBind(email, new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(IGGException error, String iggid, boolean binded, boolean assigned) {
                if(error.isNone()) {
                    if(binded) {
                        listener.onComplete(error, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE);
                    } else {
                        if(assigned) {
                            listener.onComplete(error, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE_BOUND_IN_OTHER_GAME);
                        } else {
                            listener.onComplete(error, IGGAccountEmailAuthentication.IGGCandidateState.AVALIABLE);
                        }
                    }
                } else {
                    listener.onComplete(error, IGGAccountEmailAuthentication.IGGCandidateState.UNAVAIABLE);
                }
            }
        });
    }

    public void sendVerificationCode(String email, final IGGSendVerificationCodeListener listener) {
        // Asks for the reset variant of the code sending, and the sender's result goes to the
        // listener as it arrives.
        accountEmailAuth.sendVerificationCodeForReset(email, new IGGEmailVerficationCodeSenderListener() {
            @Override
            public void onSend(IGGException error, IGGEmailVerficationCodeSenderResult result) {
                listener.onComplete(error, result);
            }
        });
    }

    //登录后改密码
    public void reset(String currentPassword, String newPassword, final IGGEmailUpdatePasswordListener listener) {
        // Only the error from modifyEmailPassword is passed on. No other result comes back.
        accountEmailAuth.modifyEmailPassword(currentPassword, newPassword, new IGGEmailPasswordModifyListener() {
            @Override
            public void onResult(IGGException error) {
                listener.onComplete(error);
            }
        });
    }

    //未登录时用verification改密码
    public void reset(String email, String newPassword, String verificationCode,
                      final IGGEmailResetPasswordListener listener) {
        // The email, new password and code are passed to resetEmailPassword in that order, and its
        // error alone reaches the listener.
        accountEmailAuth.resetEmailPassword(email, newPassword, verificationCode, new IGGEmailPasswordResetListener() {
            @Override
            public void onResult(IGGException error) {
                listener.onComplete(error);
            }
        });
    }
}
