package com.gpc.sdk.agreementsigning.bean;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gpc.sdk.agreementsigning.auth.GPCGuardianVerificationPanelListener;

/** Whether the player counts as an adult (status 1) and the page where a guardian verifies a minor. */
public class GPCGuardianVerificationChildhood {
    private final int status;
    private final String verificationUrl;

    public GPCGuardianVerificationChildhood(int status, String verificationUrl) {
        this.status = status;
        this.verificationUrl = verificationUrl;
    }

    public int getStatus() {
        return status;
    }

    /** Shows the verification page in a panel over the activity (on its UI thread). */
    public void showGuardianVerificationPanel(Activity activity, final GPCGuardianVerificationPanelListener listener) {
        WebView page = new WebView(activity);
        page.getSettings().setJavaScriptEnabled(true);
        page.setWebViewClient(new WebViewClient());
        page.loadUrl(verificationUrl);
        Dialog panel = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        panel.setContentView(page);
        panel.setOnShowListener(d -> listener.onShow());
        panel.setOnDismissListener(d -> listener.onClosed());
        panel.show();
    }
}
