package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;

/**
 * Manager for Email password dialog.(singleton).
 */
public class IGGEmailPasswordDialogManager
{
    private static final String TAG = "EmailPasswordDialogManager";
    /**
     * Sole instance.
     */
    private static IGGEmailPasswordDialogManager instance;
    /**
     * Modification dialog.
     */
    private IGGEmailPasswordModificationDialog modificationDialog;
    /**
     * Context the modification dialog was built with.
     */
    private Context modificationContext;
    /**
     * Retrieve dialog.
     */
    private IGGEmailPasswordRetrieveDialog retrieveDialog;
    /**
     * Context the retrieve dialog was built with.
     */
    private Context retrieveContext;

    /**
     * Returns sole instance of IGGEmailPasswordDialogManager.
     * @return  IGGEmailPasswordDialogManager
     */
    public static synchronized IGGEmailPasswordDialogManager sharedInstance() {
        // The instance is created lazily under the class lock, so concurrent first calls share one
        // instance.
        if (instance == null) {
            instance = new IGGEmailPasswordDialogManager();
        }
        return instance;
    }

    /**
     * Disabled the constructor function.
     */
    private IGGEmailPasswordDialogManager() { }

    /**
     * Show the password modification dialog.
     * @param activity      The parent activity
     * @param iconState     The visible state of close icon (View.VISIBLE,View.INVISIBLE,View.GONE)
     */
    public synchronized void showPasswordModificationDialog(Context activity,int iconState) {
        // The dialog object is reused until it is closed or a different Context is passed, in which
        // case a fresh dialog is built with the new Context.
        if (this.modificationDialog == null || this.modificationContext != activity) {
            this.modificationDialog = new IGGEmailPasswordModificationDialog(activity);
            this.modificationContext = activity;
        }
        // The icon state is applied on every call, so a reused dialog can still change its icon on
        // the next show.
        this.modificationDialog.setCloseIconVisible(iconState);
        this.modificationDialog.show();
    }

    /**
     * Close the password modification dialog.
     */
    public synchronized void closePasswordModificationDialog() {
        if (this.modificationDialog != null) {
            this.modificationDialog.close();
            // Dropping the reference makes the next show build a fresh dialog with the Context
            // passed then.
            this.modificationDialog = null;
            this.modificationContext = null;
        }
    }

    /**
     * Show the password retrieve dialog.
     * @param activity      The parent activity
     * @param iconState     The visible state of close icon (View.VISIBLE,View.INVISIBLE,View.GONE)
     */
    public synchronized void showPasswordRetrieveDialog(Context activity,int iconState) {
        if (this.retrieveDialog == null || this.retrieveContext != activity) {
            this.retrieveDialog = new IGGEmailPasswordRetrieveDialog(activity);
            this.retrieveContext = activity;
        }
        this.retrieveDialog.setCloseIconVisible(iconState);
        this.retrieveDialog.show();
    }

    /**
     * Close the password retrieve dialog.
     */
    public synchronized void closePasswordRetrieveDialog() {
        if (this.retrieveDialog != null) {
            this.retrieveDialog.close();
            this.retrieveDialog = null;
            this.retrieveContext = null;
        }
    }

    /**
     * Close all password dialogs that are being used.
     */
    public synchronized void closeActivedDialog() {
        // Each close does nothing when its dialog was never shown or is already closed, so calling
        // both is always allowed.
        this.closePasswordModificationDialog();
        this.closePasswordRetrieveDialog();
    }
}
