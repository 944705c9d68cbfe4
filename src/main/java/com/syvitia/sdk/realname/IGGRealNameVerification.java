/*
 * Shows a full-screen dialog whose WebView loads a verification page built from an access key, an
 * id and a game id, and requests the verification state through IGGRealNameVerificationService.
 * Both requestState and showPanel read those three values from compatProxy at call time, so a
 * proxy set through setRealNameVerificationCompatProxy applies only to later calls. showPanel
 * builds a new dialog on each call and keeps it in panelDialog, which closePanel dismisses; any
 * dismissal of that dialog reports onClose to the panel listener.
 */
package com.syvitia.sdk.realname;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syvitia.sdk.R;
import com.syvitia.sdk.service.IGGRealNameVerificationService;

public class IGGRealNameVerification {

	private static final String TAG = "RealNameVerification";

	/**
	 * Holds only the dialog from the latest showPanel call, so closePanel cannot reach an earlier
	 * one.
	 */
	private RealNameVerificationDialog panelDialog;

	/**
	 * The three id fields must be set before the first show, because onCreate reads them to build
	 * the page URL and runs during that show.
	 */
	private static final class RealNameVerificationDialog extends Dialog implements
			View.OnClickListener {

		private String accessKey;

		private String iggId;

		private String gameId;


		private WebView webView;

		private ProgressBar progressBar;

		private RelativeLayout backLayout;

		public RealNameVerificationDialog(Context context) {
			super(context, android.R.style.Theme);
			// The cast requires an Activity context; any other Context fails here with a
			// ClassCastException.
			setOwnerActivity((Activity) context);
		}

		protected RealNameVerificationDialog(Context context, boolean cancelable,
				DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		public RealNameVerificationDialog(Context context, int themeResId) {
			super(context, themeResId);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.real_name_verification_panel);
			backLayout = (RelativeLayout) findViewById(R.id.rl_back);
			progressBar = (ProgressBar) findViewById(R.id.pb_web_content_load_progress);
			webView = (WebView) findViewById(R.id.wv_auth_content);
			backLayout.setOnClickListener(this);

			// Returning true after loadUrl keeps every followed link inside this WebView instead
			// of handing it to another app.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// At 100 the bar hides; a later load reporting, say, 30 shows it again and
					// sets it to 30.
					if (progress == 100) {
						progressBar.setVisibility(View.GONE);
					} else {
						if (progressBar.getVisibility() == View.GONE)
							progressBar.setVisibility(View.VISIBLE);
						progressBar.setProgress(progress);
					}
					super.onProgressChanged(view, progress);
				}

			});

			// A null field appears in the query as the text null, because string concatenation
			// renders null that way.
			webView.loadUrl("https://verify.example/cn/user?signed_key="+ this.accessKey+"&m_id="+this.iggId+"&g_id="+gameId);
		}

		@Override
		protected void onStart() {
			super.onStart();
		}

		public void showWithParams(String accessKey,
								   String iggId,
								   String gameId
		) {

			this.accessKey = accessKey;

			this.iggId = iggId;

			this.gameId = gameId;

			// The fields are assigned first because show triggers onCreate, which reads them.
			show();
		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.rl_back) {
				dismiss();
			}

		}
	}
	private IGGRealNameVerificationCompatProxy compatProxy = new IGGRealNameVerificationDefaultCompatProxy();

	public void setRealNameVerificationCompatProxy(
			IGGRealNameVerificationCompatProxy compatProxy) {
		this.compatProxy = compatProxy;
	}


	public void requestState(final IGGVerificationStateListener listener) {

		new IGGRealNameVerificationService().requestState(
				compatProxy.getAccessKey(),
				compatProxy.getIGGId(),
				compatProxy.getGameId(),
				listener
		);
	}

	public void showPanel(Context context,
						  final IGGVerificationPanelListener listener) {

		panelDialog = new RealNameVerificationDialog(context);
		panelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Being cancelable lets the back key dismiss the dialog, and that dismissal also reaches
		// the dismiss listener below.
		panelDialog.setCancelable(true);
		panelDialog
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (listener != null) {
							listener.onClose();
						}
					}
				});

		panelDialog.showWithParams(
				compatProxy.getAccessKey(),
				compatProxy.getIGGId(),
				compatProxy.getGameId()
		);
	}

	public void closePanel() {
		if (panelDialog != null && panelDialog.isShowing()) {
			panelDialog.dismiss();
		}
	}
}
