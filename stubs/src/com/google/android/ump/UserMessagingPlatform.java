/*
 * Stand-in for UMP's entry (com.google.android.ump.UserMessagingPlatform). A consent form shows where
 * consent is required and the player answers it, which obtains consent; the privacy options form
 * shows where consent applies (required or obtained) and is answered the same way. Either form
 * before a successful consent information update, and the privacy options where consent does not
 * apply, fail with an invalid operation. The dismissal listener runs on the main thread.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        showForm(activity, listener, false);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        showForm(activity, listener, true);
    }

    private static void showForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener, boolean privacyOptions) {
        ConsentInformation info = new ConsentInformation(activity);
        int status = info.status();
        FormError error = null;
        if (status == ConsentInformation.UNKNOWN || (privacyOptions && status == ConsentInformation.NOT_REQUIRED)) {
            error = new FormError(3, status == ConsentInformation.UNKNOWN ? "No consent information." : "Privacy options form is not required.");
        } else if (status != ConsentInformation.NOT_REQUIRED) {
            info.setStatus(ConsentInformation.OBTAINED);
        }
        FormError result = error;
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(result));
    }
}
