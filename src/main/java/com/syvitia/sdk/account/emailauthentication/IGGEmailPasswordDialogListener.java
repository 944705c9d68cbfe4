package com.syvitia.sdk.account.emailauthentication;

/** Told when an email password dialog closes. */
public interface IGGEmailPasswordDialogListener {
    void onClose();
}
