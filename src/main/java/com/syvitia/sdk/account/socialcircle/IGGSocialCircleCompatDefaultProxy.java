/*
 * Supplies what the social circle signs and sends requests with, all from process-wide state: the
 * session restored from storage, DRARIZO's device register id and application, and the game's
 * secret key.
 */
package com.syvitia.sdk.account.socialcircle;

import android.content.Context;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.IGGSession;

/** The stored session, the SDK's device id and application, and the game's secret key. */
public class IGGSocialCircleCompatDefaultProxy implements IGGSocialCircleCompatProxy {
    @Override
    public IGGSession playerSession() {
        return IGGSession.restoreAsCurrent();
    }

    @Override
    public String getDeviceId() {
        // The Android id, or the stored installation UUID when the device reports none; worked out
        // again on each call.
        return DRARIZO.sharedInstance().getDeviceRegisterId().toGuestDeviceId();
    }

    @Override
    public Context getContext() {
        return DRARIZO.sharedInstance().getApplication();
    }

    @Override
    public String getPrivateKey() {
        return DRARIZO.sharedInstance().getSecretKey();
    }
}
