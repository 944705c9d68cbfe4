/*
 * Minimal store screen that ties the shared BillingManager to the activity lifecycle: onCreate
 * initialises it, onActivityResult forwards results so the purchase flow can finish, and onDestroy
 * releases it. As a PurchaseCallBack it maps each PurchaseResult to a dialog or a toast.
 */
package com.syvitia.billing.v3.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.syvitia.billing.R;
import com.syvitia.billing.v3.BillingManager;

public class ActivityMall extends Activity implements BillingManager.PurchaseCallBack{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BillingManager.getInstance().init(this);
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results the billing helper does not claim fall through to the default handling.
		if (!BillingManager.getInstance().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	
	@Override
	public void onPurchaseBack(BillingManager.PurchaseCallBack.PurchaseResult result) {
		switch (result) {
		case RESULT_OK:
			onPurchaseSuccess();
			break;
		case RESULT_UNSUPPORT_BLILING:
			onNotSupport();
			break;
		case RESULT_TRYAGAIN_LATER:
			onTryAgainLater();
			break;
		case RESULT_UNKNOW_ERROR:
			onUnknowError();
			break;

		}
	}

	
	private void onUnknowError() {
		getDialog(R.string.billing_unknow_error).show();
	}

	private void onNotSupport() {
		getDialog(R.string.billing_support).show();
	}

	private void onTryAgainLater() {
		Toast.makeText(this, getString(R.string.billing_try_later), Toast.LENGTH_LONG).show();
	}

	private Dialog getDialog(int strRes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.alert_title);
		builder.setNegativeButton(R.string.alert_btn, null);
		builder.setMessage(getString(strRes));
		return builder.create();
	}

	private void onPurchaseSuccess() {
		// Success arrives from a runnable already posted to the UI thread, where runOnUiThread
		// runs the toast at once.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(ActivityMall.this, getString(R.string.billing_success), Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This resets the shared singleton, so any other screen that uses it must call init again.
		BillingManager.getInstance().onDestory();
	}

}
