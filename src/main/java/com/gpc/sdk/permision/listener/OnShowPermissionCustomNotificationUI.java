package com.gpc.sdk.permision.listener;

/** The game shows its own dialog before the SDK asks for the notification permission. */
public interface OnShowPermissionCustomNotificationUI {
    /** The permission can be asked for: positive asks the system, negative declines. */
    void showRequestNotificationUI(OnPermissionCustomUIOperationListener listener);

    /** The system will not ask again: positive opens the settings page, negative declines. */
    void showNoAskedNotificationUI(OnPermissionCustomUIOperationListener listener);
}
