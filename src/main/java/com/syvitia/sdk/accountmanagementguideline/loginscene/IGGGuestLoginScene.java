package com.syvitia.sdk.accountmanagementguideline.loginscene;

import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.error.IGGException;

public class IGGGuestLoginScene {

    /**
     * Interface definition for a callback to be invoked when the performing checkCandidate action is completed.
     */
    public interface IGGGuestLoginCheckingListener {
        /**
         * Called when the performing checkCandidate action is completed.
         *
         * @param error
         *            The result code is represented by {@code IGGException}.
         * @param deviceHasBinded   Indicate whether the device has been bound by a IGGID.
         * @param IGGID             The IGGID of the device.
         */
        void onComplete(IGGException error, boolean deviceHasBinded, String IGGID);
    }

    /**
     * Unlike the email scenes, the error is not checked here. deviceHasBinded and IGGID are
     * forwarded as received even when error is set, and isAssgined is dropped.
     */
    public void checkCandidate(final IGGGuestLoginCheckingListener listener) {
        IGGLogin.sharedInstance().checkDeviceHasBind(new IGGLogin.IGGCheckAccountBindStateListener() {
            @Override
            public void onComplete(IGGException error, String IGGID, boolean deviceHasBinded, boolean isAssgined) {
                listener.onComplete(error, deviceHasBinded, IGGID);
            }
        });
    }

    /**
     * Interface definition for a callback to be invoked when the performing login action is completed.
     */
    public interface IGGGuestLoginListener {
        /**
         * Called when the performing login action is completed.
         *
         * @param error
         *            The result code is represented by {@code IGGException}.
         * @param session           The IGGSession of guest account.
         */
        void onComplete(IGGException error, IGGSession session);
    }

    public void login(final IGGGuestLoginListener listener) {
        // Logs in with the IGGID already tied to this device. checkCandidate reports whether the
        // device has one. Error and session are forwarded unchanged.
        IGGLogin.sharedInstance().loginAsGuest(new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException error, IGGSession iggAccountSession) {
                listener.onComplete(error, iggAccountSession);
            }
        });
    }

    /**
     * Interface definition for a callback to be invoked when the performing createAndLogin action is completed.
     */
    public interface IGGGuestCreateAndLoginListener {
        /**
         * Called when the performing createAndLogin action is completed.
         *
         * @param error
         *            The result code is represented by {@code IGGException}.
         * @param session           The IGGSession of guest account.
         */
        void onComplete(IGGException error, IGGSession session);
    }

    /**
     * Creates an account for this device, then starts a new login session with it.
     */
    public void createAndLogin(final IGGGuestCreateAndLoginListener listener) {
        // Creates a new account for the device rather than reusing a bound one. Error and session
        // are forwarded unchanged.
        IGGLogin.sharedInstance().createAndLoginWithDevice(new IGGLoginListener() {
            @Override
            public void onLoginFinished(IGGException error, IGGSession session) {
                listener.onComplete(error,session);
            }
        });
    }
}
