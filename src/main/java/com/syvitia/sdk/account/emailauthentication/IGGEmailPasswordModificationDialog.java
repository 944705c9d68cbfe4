package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

/**
 * Email password modification dialog.
 */
public class IGGEmailPasswordModificationDialog
{
    private static final String TAG = "EmailPasswordModification";
    /**
     * Listener for different events in IGGEmailPasswordModificationDialog.
     */
    private IGGEmailPasswordDialogListener listener;
    /**
     * WebViewer.
     */
    private IGGWebViewer webViewer;
    /**
     * Context
     */
    private Context context;
    /**
     * The visible state of close icon(View.VISIBLE,View.INVISIBLE,View.GONE).
     */
    private int closeIconVisible;
    /**
     * The resource id of close icon.
     */
    private int closeIconResId;
    /**
     * The intermediate interface to obtain parameters in order to compatible with different scenarios.
     */
    private IGGEmailPasswordDialogCompatProxy compatProxy = new IGGEmailPasswordModificationDefaultCompatProxy();

    /**
     * Default constructor.
     * @param context   The parent Activity.
     */
    public IGGEmailPasswordModificationDialog(Context context) {
        this.context = context;
    }

    /**
     * Set compatible proxy for password modification dialog.
     * In order to compatible with different scenarios
     * @param compatProxy   The compatible proxy
     */
    public void setCompatProxy(IGGEmailPasswordDialogCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    /**
     * Set listener for IGGEmailPasswordModificationDialog to monitor the dialogue stage.
     * (In the current version,the listener just used to monitor the closing events of dialog)
     * @param listener  The listener for different events in IGGEmailPasswordModificationDialog.
     */
    public void setListener(IGGEmailPasswordDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Set the visible state of close icon of WebViewer.
     * @param state The visible state of close icon.(View.VISIBLE,View.INVISIBLE,View.GONE)
     */
    public void setCloseIconVisible(int state) {
        this.closeIconVisible = state;
    }

    /**
     * Set the resource id of the close icon.
     * @param resId The resource id
     */
    public void setCloseIconResId(int resId) {
        this.closeIconResId = resId;
    }

    /**
     * Show the password modification dialog.
     */
    public void show() {
        // Each show dismisses any viewer still showing and builds a new one, so the field always
        // holds the only viewer that close has to dismiss.
        close();
        this.webViewer = new IGGWebViewer(this.context);
        this.webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.webViewer.setCancelable(true);
        // The URL must be set before show, because the viewer loads it in its onCreate. The values
        // come from the default proxy unless setCompatProxy replaced it earlier.
        this.webViewer.setUrl("https://passport.example/game/change_password.php?signed_key=" + this.compatProxy.getAccessKey() + "&gameid=" + this.compatProxy.getGameId() + "&lang=" + this.compatProxy.getLang());
        // Icon settings are copied at this moment, so setter calls made after show only affect the
        // next show. An unset state is 0, which equals View.VISIBLE.
        this.webViewer.setCloseIconVisible(this.closeIconVisible);
        // An unset id of 0 fails the viewer's drawable lookup, so the viewer keeps its own default
        // close icon.
        this.webViewer.setCloseIconResId(this.closeIconResId);
        this.webViewer.setIGGWebViewerListener(new IGGWebViewer.IGGWebViewerListener() {
            @Override
            public void onClose() {
                // The listener is read when the viewer closes, not when it is shown. A listener
                // set after show still hears the close, and a null listener means the close goes
                // unreported.
                if (IGGEmailPasswordModificationDialog.this.listener != null) {
                    IGGEmailPasswordModificationDialog.this.listener.onClose();
                }
            }
        });
        this.webViewer.show();
    }

    /**
     * Close the password modification dialog.
     */
    public void close() {
        // Does nothing before the first show or once the viewer is dismissed, whether by its
        // button, the back key or the close link.
        if (this.webViewer != null && this.webViewer.isShowing()) {
            this.webViewer.dismiss();
        }
    }
}
