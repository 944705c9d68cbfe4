package com.gpc.sdk.permision.listener;

/** The game's answer from its own permission dialog. */
public interface OnPermissionCustomUIOperationListener {
    void onPositiveClick();

    void onNegativeClick();
}
