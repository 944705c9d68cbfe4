/*
 * Shows an authorization screen whose texts come from intent extras, asks AuthRequest for a game
 * auth code and waits for it behind a progress dialog. The answer comes back through the static
 * callback registered with WeGamersIMAuth, so initData registers it before starting the request. A
 * success shows the user id and waits for the auth button. Any other result, a cancel, the back
 * key or the timeout broadcasts a result code through WeGamersIMAuth.sendAuthInfo and closes the
 * screen. mIsAutoEnd marks that an answer arrived; it stops the countdown and unlocks the auth
 * button.
 */
package com.syvitia.android.wegamers.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AuthActivity extends Activity {

	private TextView tv_igg_id;
	private TextView tv_label;
	private TextView tv_content;
	private Button btn_auth;
	private Button btn_cancel;

	private String resIggId;

	private int mRet = 0;
	private AuthInfo mAuthInfo = new AuthInfo();

	protected ProgressDialog mDlgWait;

	/**
	 * Ticks left before timing out. The first tick runs at once, so the count reaches 0 on the
	 * 30th run, about 29 seconds after start.
	 */
	private int mWaitTime = 30;
	/**
	 * Set once a response arrives; from then on the countdown stops re-posting itself.
	 */
	private boolean mIsAutoEnd;
	private Handler mHandler = new Handler();

	// Counts down once per second; reports code 2 and closes when the wait runs out.
	private Runnable countdownRunnable = new Runnable() {
		@Override
		public void run() {

			// Once a response has arrived the runnable does nothing and does not re-post, which
			// ends the countdown.
			if (!mIsAutoEnd) {
				mWaitTime--;
				if (mWaitTime > 0) {
					mHandler.postDelayed(countdownRunnable, 1000);
				} else {
					WeGamersIMAuth.sendAuthInfo(AuthActivity.this, 2,
							mAuthInfo);
					showWaitDlg("", false);
					AuthActivity.this.finish();
				}
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auth);
		initView();
		initData();
	}

	private void initView() {
		tv_igg_id = findViewById(R.id.tv_igg_id);
		tv_label = findViewById(R.id.tv_label);
		tv_content = findViewById(R.id.tv_content);
		btn_auth = findViewById(R.id.btn_auth);
		btn_cancel = findViewById(R.id.btn_cancel);

		btn_auth.setOnClickListener(onClickListener);
		btn_cancel.setOnClickListener(onClickListener);

		Intent intent = getIntent();

		resIggId = intent.getStringExtra("RES_IGG_ID");

		String resAuthLabel = intent.getStringExtra("RES_AUTH_LABEL");
		String resContentLabel = intent.getStringExtra("RES_AUTH_CONTENT");

		String resBtnAuth = intent.getStringExtra("RES_AUTH_BUTTON");
		String resWaiting = intent.getStringExtra("RES_AUTH_WAITTING");
		String resBtnCancel = intent.getStringExtra("RES_AUTH_CANCEL");

		tv_igg_id.setText(resIggId);

		tv_label.setText(resAuthLabel);
		tv_content.setText(resContentLabel);

		btn_auth.setText(resBtnAuth);
		btn_cancel.setText(resBtnCancel);

		showWaitDlg(resWaiting, true);
		// Starts the countdown right away; initData runs after this, so even an immediate failure
		// response finds the countdown already queued.
		mHandler.post(countdownRunnable);

	}

	private void initData() {
		// Registered before the request is sent, because AuthRequest reports an empty stored id
		// synchronously, before getGameAuthInfo returns.
		WeGamersIMAuth.setAuthResponse(new IAuthResponse() {
			@Override
			public void onComplete(final int iRet, final AuthInfo info) {
				// onComplete may be called from AuthRequest's worker thread, so UI work is moved
				// to the main thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("AuthActivity", "iRet = " + iRet);
						mAuthInfo = info;
						mRet = iRet;
						mIsAutoEnd = true;
						showWaitDlg("", false);
						// Only code 0 with info keeps the screen open. For example, code 1 from a
						// missing id broadcasts 1 with empty fields and closes.
						if (iRet == 0 && info != null) {
							tv_igg_id.setText(resIggId
									+ mAuthInfo.getUserIggId());
						} else {
							WeGamersIMAuth.sendAuthInfo(AuthActivity.this,
									iRet, mAuthInfo);
							AuthActivity.this.finish();
						}
					}
				});
			}

		});
		AuthRequest bindRequest = new AuthRequest();
		bindRequest.getGameAuthInfo(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back counts as a cancel and is reported as -1, the same code as the cancel button.
			WeGamersIMAuth.sendAuthInfo(this, -1, mAuthInfo);
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reuses a single dialog. Showing is skipped while finishing, and hiding does nothing if no
	 * dialog was ever made.
	 */
	public void showWaitDlg(String msg, boolean show) {

		if (show && !this.isFinishing()) {
			if (mDlgWait == null) {
				mDlgWait = new ProgressDialog(this);
			}
			mDlgWait.setMessage(msg);
			mDlgWait.setCancelable(true);
			mDlgWait.setCanceledOnTouchOutside(false);
			mDlgWait.show();
		} else {
			if (mDlgWait != null) {
				mDlgWait.dismiss();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Drops any pending countdown tick, so a closed screen cannot later broadcast the
			// timeout code 2.
			mHandler.removeCallbacksAndMessages(null);
		} catch (Exception e) {
		}
		showWaitDlg("", false);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.btn_auth) {
				// Clicks before a response arrives are ignored, so the user cannot confirm an
				// empty result.
				if (!mIsAutoEnd) {
					return;
				}
				if (mAuthInfo != null) {
					WeGamersIMAuth.sendAuthInfo(AuthActivity.this, mRet,
							mAuthInfo);
				}
				AuthActivity.this.finish();

			} else if (id == R.id.btn_cancel) {
				WeGamersIMAuth.sendAuthInfo(AuthActivity.this, -1, mAuthInfo);
				AuthActivity.this.finish();
			}
		}
	};
}
