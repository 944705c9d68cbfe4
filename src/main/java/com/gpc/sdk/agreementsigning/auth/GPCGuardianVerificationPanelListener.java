/*
 * Told by the guardian-verification panel when its dialog appears and when it is dismissed.
 */
package com.gpc.sdk.agreementsigning.auth;

public interface GPCGuardianVerificationPanelListener {
    void onShow();

    void onClosed();
}
