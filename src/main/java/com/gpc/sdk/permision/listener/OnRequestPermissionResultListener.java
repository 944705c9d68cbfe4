package com.gpc.sdk.permision.listener;

/** How a permission request ended. */
public interface OnRequestPermissionResultListener {
    void onPermissionGranted();

    /** Refused; the system may ask again. */
    void onPermissionDenied();

    /** Refused for good ("don't ask again"); only the settings page can grant it now. */
    void onPermissionDeniedAndNoAsked();

    /** The player was sent to the app's settings page. */
    void onGotoPermissionSettingPage();
}
