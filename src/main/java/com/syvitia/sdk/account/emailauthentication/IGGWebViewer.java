package com.syvitia.sdk.account.emailauthentication;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvitia.sdk.R;

/**
 * A dialog that shows one page in a WebView with a close button. The URL, icon and listener must
 * be set before show, because onCreate reads them once.
 */
public class IGGWebViewer extends Dialog implements View.OnClickListener {
    private static final String TAG = "IGGWebViewer";
    /**
     * WebView.
     */
    private WebView webView;
    /**
     * Listener for different events in IGGWebViewer.
     */
    private IGGWebViewerListener listener;
    /**
     * The url for show.
     */
    private String url;
    /**
     * The visible state of close icon(View.VISIBLE,View.INVISIBLE,View.GONE).
     */
    private int closeIconVisibleState = View.VISIBLE;
    /**
     * The resource id of close icon.
     */
    private int closeIconResId = R.drawable.webviewer_close;
    /**
     * The back layout.
     */
    private RelativeLayout backLayout;
    /**
     * The back icon.
     */
    private ImageView backIcon;
    /**
     * The progress bar.
     */
    private ProgressBar progressBar;

    public IGGWebViewer(@NonNull Context context) {
        super(context);
    }

    public IGGWebViewer(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected IGGWebViewer(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Initialize the views and the WebView.
     * @param savedInstanceState    The savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_viewer);
        this.backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        this.backIcon = (ImageView) findViewById(R.id.iv_back);
        this.progressBar = (ProgressBar) findViewById(R.id.pb_web_content_load_progress);
        this.webView = (WebView) findViewById(R.id.wv_auth_content);
        // The icon state and resource are read only here, so setters called after the first show
        // do not change the visible button.
        this.backLayout.setVisibility(closeIconVisibleState);
        this.backIcon.setBackgroundResource(closeIconResId);
        this.backLayout.setOnClickListener(this);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                if (uri.getScheme().equals("drarizo")) {
                    if (uri.getAuthority().equals("account.emailauthentication")) {
                        // Slashes are stripped, so both /close_actived_dialog and
                        // /close_actived_dialog/ match.
                        if (uri.getPath().replace("/", "").equals("close_actived_dialog")) {
                            IGGWebViewer.this.dismiss();
                        }
                    }
                } else {
                    // Every other link is loaded in this same WebView.
                    view.loadUrl(url);
                }
                // Returning true for every link keeps all navigation inside this dialog.
                return true;
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar hides at 100 and reappears when a later load reports less than 100.
                if (newProgress == 100) {
                    IGGWebViewer.this.progressBar.setVisibility(View.GONE);
                } else {
                    if (IGGWebViewer.this.progressBar.getVisibility() == View.GONE) {
                        IGGWebViewer.this.progressBar.setVisibility(View.VISIBLE);
                    }
                    IGGWebViewer.this.progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // This fires on every dismissal path: the close button, the close link, the back key (the
        // dialog is cancelable) and close from the owning dialog.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (IGGWebViewer.this.listener != null) {
                    IGGWebViewer.this.listener.onClose();
                }
            }
        });
        // The page is loaded last, so the clients above already handle the first page.
        this.webView.loadUrl(this.url);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_back) {
            this.dismiss();
        }
    }

    /**
     * Set the url to show.
     * @param url   The url for show
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Set listener for IGGWebViewer to monitor the dialogue stage.
     * (In the current version,the listener just used to monitor the closing events of dialog)
     * @param listener The listener for IGGWebViewer to monitor the dialogue stage.
     */
    public void setIGGWebViewerListener(IGGWebViewerListener listener) {
        this.listener = listener;
    }

    /**
     * Set the visible state of close icon of WebViewer.
     * @param closeIconVisibleState The visible state of close icon.(View.VISIBLE,View.INVISIBLE,View.GONE)
     */
    public void setCloseIconVisible(int closeIconVisibleState) {
        this.closeIconVisibleState = closeIconVisibleState;
    }

    /**
     * Set the resource id of the close icon.
     * @param resId The resource id
     */
    public void setCloseIconResId(int resId) {
        try
        {
            // getDrawable throws for an unknown id, so an invalid id leaves the previous icon,
            // which defaults to webviewer_close.
            this.getContext().getResources().getDrawable(resId);
            this.closeIconResId = resId;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public interface IGGWebViewerListener {
        /**
         * This method is called immediately after dismiss.
         */
        void onClose();
    }
}
