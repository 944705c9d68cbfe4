/*
 * Stand-in for UMP's consent form (com.google.android.ump.ConsentForm): only its dismissal listener.
 */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
