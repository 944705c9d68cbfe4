package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.view.Window;

/**
 * Email password retrieve dialog.
 */
public class IGGEmailPasswordRetrieveDialog
{
    private static final String TAG = "EmailPasswordRetrieve";
    /**
     * The listener for different events in IGGEmailPasswordRetrieveDialog.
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
    private IGGEmailPasswordDialogCompatProxy compatProxy = new IGGEmailPasswordRetrieveDefaultCompatProxy();

    /**
     * Default constructor.
     * @param context   The parent Activity.
     */
    public IGGEmailPasswordRetrieveDialog(Context context) {
        this.context = context;
    }

    /**
     * Set compatible proxy for password retrieve dialog.
     * In order to compatible with different scenarios
     * @param compatProxy   The compatible proxy
     */
    public void setCompatProxy(IGGEmailPasswordDialogCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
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
     * Set listener for IGGEmailPasswordRetrieveDialog to monitor the dialogue stage.
     * (In the current version,the listener just used to monitor the closing events of dialog)
     * @param listener  The listener for different events in IGGEmailPasswordRetrieveDialog.
     */
    public void setListener(IGGEmailPasswordDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Show the password retrieve dialog.
     */
    public void show() {
        // A new viewer is built on every show. An earlier viewer still showing is dismissed
        // first, so only the latest one is kept for close.
        close();
        this.webViewer = new IGGWebViewer(this.context);
        this.webViewer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.webViewer.setCancelable(true);
        // Unlike the modification page, this URL carries only lang and gameid and no access key.
        // It must be set before show because the viewer loads it in onCreate.
        this.webViewer.setUrl("https://passport.example/game/reset_password.php?lang=" + this.compatProxy.getLang() + "&gameid=" + this.compatProxy.getGameId());
        // Settings are copied now, and later setter calls wait for the next show. The default
        // state 0 is View.VISIBLE, and the default id 0 fails lookup, so the viewer's own icon is
        // kept.
        this.webViewer.setCloseIconVisible(this.closeIconVisible);
        this.webViewer.setCloseIconResId(this.closeIconResId);
        this.webViewer.setIGGWebViewerListener(new IGGWebViewer.IGGWebViewerListener() {
            @Override
            public void onClose() {
                // The listener is looked up at close time, so it may be set or replaced after
                // show. A null listener means the close is not reported.
                if (IGGEmailPasswordRetrieveDialog.this.listener != null) {
                    IGGEmailPasswordRetrieveDialog.this.listener.onClose();
                }
            }
        });
        this.webViewer.show();
    }

    /**
     * Close the password retrieve dialog.
     */
    public void close() {
        // Does nothing if show was never called or the viewer was already dismissed by any path.
        if (this.webViewer != null && this.webViewer.isShowing()) {
            this.webViewer.dismiss();
        }
    }
}
