/*
 * Drives in-app purchases through IabHelper: init reads the verify URL, product ids and base64 key
 * from the config.xml asset and starts helper setup, and a successful setup queries the inventory
 * for owned items. A purchase started by purchase comes back through handleActivityResult into
 * onIabPurchaseFinished, which hands it to a VerifyThread that posts the signed data, signature,
 * user id, device id and client version to the configured URL. When the server's JSON code is 0, 1
 * or 2 the purchase is consumed on the UI thread, and code 0 also reports RESULT_OK. One shared
 * instance holds the helper, activity and callbacks, so init must run before purchase, and
 * onDestory clears that state.
 */
package com.syvitia.billing.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.android.wegamers.auth.PreferencesUtils;
import com.syvitia.billing.v3.util.NetTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;

/**
 *兼容V3
 */
public class BillingManager implements IabHelper.OnIabSetupFinishedListener,IabHelper.QueryInventoryFinishedListener,IabHelper.OnIabPurchaseFinishedListener,IabHelper.OnConsumeFinishedListener,VerifyFinishedListener{
	

	/**
	 * Request code handed to launchPurchaseFlow, so the returning activity result can be told
	 * apart from other results.
	 */
	static final int RC_REQUEST = 10001;
								
	/**
	 * Created eagerly and shared, so state left by one activity is still seen by the next caller
	 * of getInstance.
	 */
	private static BillingManager instance = new BillingManager();
	
	private String clientVersion;
	private String imei;
	private String iggid;
	private String callbackUrl;
	private String base_64_key;
	/**
	 * Set only when setup succeeds; while false, purchase answers RESULT_UNSUPPORT_BLILING, and
	 * onDestory resets it.
	 */
	private boolean isBillingSupport = false;
 
	Activity mActivity;
	
	private IabHelper mHelper;
	/**
	 * 商品列表
	 */
	ArrayList<String> skus = new ArrayList<String>();
	/**
	 * 支付接口回调
	 */
	PurchaseCallBack mPurchaseCallBack;
	
	
	/**
	 * Cleared after its first use in onIabPurchaseFinished, so it fires at most once per purchase
	 * call.
	 */
	VerifyPurchaseFinishCallBack mVerifyPurchaseFinishCallBack;
	
	
	private BillingManager() {
		// The list starts with one empty-string entry before initSkus appends the configured ids,
		// and that entry is also looked up on every inventory query.
		skus.add("");
	}
	
	
	public void setImei(String imei){
		this.imei = imei;
	}
	public void setClientVersion(String clientVersion){
		this.clientVersion = clientVersion;
	}
	
	public void setIggid(String iggid){
		this.iggid = iggid;
	}

	public static BillingManager getInstance() {
		return instance;
	}

	

	/**
	 * CashShopSeq holds comma-separated ids, e.g. "a,b" appends "a" and "b"; an empty value
	 * appends nothing. Each init call appends again to the same list.
	 */
	private void initSkus(Context context) throws Exception {
		String skuString = getConfigXml(context, "CashShopSeq");

		if (!TextUtils.isEmpty(skuString)) {
			String[] skuarray = skuString.split(",");
			for (String sku : skuarray) {
				skus.add(sku);
			}
		}
	}

	private void initVerifyUrl(Context context) throws Exception {

		callbackUrl = getConfigXml(context, "CashShopUrlBack");
	}

	private void initBase64Key(Context context) throws Exception {
		base_64_key = getConfigXml(context, "BaseKey");
	}
	
	/**
	 * 初始化google支付
	 */
	public void init(Activity activity) {
		// Config values are read before mActivity and mHelper are assigned, so any failure here is
		// only printed and leaves both as they were and isBillingSupport unchanged.
		try {
			initVerifyUrl(activity.getApplicationContext());
			initSkus(activity.getApplicationContext());
			initBase64Key(activity.getApplicationContext());
			mActivity = activity;
			mHelper = new IabHelper(activity, base_64_key);
			mHelper.startSetup(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onIabSetupFinished(IabResult result) {

		Log.d("v3", "Setup finished.");

		if (!result.isSuccess()) {
			Log.d("v3", "Problem setting up in-app billing:" + result);
		} else if (mHelper != null) {
			isBillingSupport = true;
			Log.d("v3", "Setup successful. Querying inventory.");
			queryInventory();
		}
	}

	
	
	private void queryInventory(){
		try {
			// The query is skipped while another helper operation runs, and nothing here retries
			// it.
			if (!mHelper.isAsyncInProgress()) {
				if (mActivity != null) mHelper.setContext(mActivity);
				mHelper.queryInventoryAsync(false, skus, this);
			}
		} catch (Exception e) {
			Log.d("v3", "queryInventory Error:" + e.getMessage());
		}
	}
	
	/*
	 * 用于付款后 检查有无消费的商品;
	 */
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		Log.d("v3", "Query inventory finished.");
		// A null helper means onDestory already ran, so late callbacks stop here.
		if (mHelper == null || result.isFailure())
			return;
		Log.d("v3", "Query inventory was successful.");
		/*
		 * Check for items we own. Notice that for each purchase, we check the
		 * developer payload to see if it's correct! See
		 * verifyDeveloperPayload().
		 */

		Purchase purchase = null;
		// Each owned item that passes the payload check is sent for server verification;
		// verifyDeveloperPayload returns true for any purchase, so every owned item is verified.
		for (String sku : skus) {
			purchase = inventory.getPurchase(sku);
			if (purchase != null && verifyDeveloperPayload(purchase)) {
				Log.d("v3", "We have gas. Consuming it.");
				verify(purchase);
			}
		}
		Log.d("v3", "Initial inventory query finished; enabling main UI.");
	}

	
	/**
	 * Starts the purchase flow for the given sku.
	 * 
	 * @param activate
	 * @param iggid
	 * @param sku
	 * @param callBack
	 * @param vcallBack
	 */
	public void purchase(final Activity activate,final String iggid, final String sku,PurchaseCallBack callBack,VerifyPurchaseFinishCallBack vcallBack) {
		if(isBillingSupport && mHelper != null) {
			this.iggid = iggid;
			mPurchaseCallBack = callBack;
			mVerifyPurchaseFinishCallBack = vcallBack;
			// With a null callBack this branch is skipped even while an operation is in progress,
			// and the else-if then launches the flow.
			if(mHelper.isAsyncInProgress() && callBack != null) {
				callBack.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_TRYAGAIN_LATER);
			} else if(mHelper != null && activate != null){
				mHelper.setContext(activate);
				mActivity = activate;
				try {
					// The developer payload is an empty string.
					mHelper.launchPurchaseFlow(activate, sku, RC_REQUEST, this, "");
				} catch (Exception e) {
					if(callBack != null) callBack.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_TRYAGAIN_LATER);
				}
			}
		} else if (callBack != null) {
			callBack.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_UNSUPPORT_BLILING);
		}
		
		
	}

	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		Log.d("v3", "Purchase finished: " + result + ", purchase: "
				+ purchase);
		if(mHelper == null) return;
		// Only responses -1008 and 7 notify the callback; any other failure returns silently.
		if (result.isFailure()) {
			Log.d("v3", "Error purchasing: " + result);
			switch (result.getResponse()) {
			case -1008:// 交易未正常结束
				if(mPurchaseCallBack != null){
					mPurchaseCallBack.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_UNKNOW_ERROR);
					mPurchaseCallBack = null;
				}
				break;
			case 7: // 购买了道具
				if(mPurchaseCallBack != null){
					mPurchaseCallBack.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_TRYAGAIN_LATER);
					mPurchaseCallBack = null;
				}
				// Re-querying finds the owned item and sends it through verification and
				// consumption.
				queryInventory();
				break;
			}
			return;
		}
		
		if (!verifyDeveloperPayload(purchase)) {
			Log.d("v3", "Error purchasing. Authenticity verification failed.");
			return;
		}

		Log.d("v3", "Purchase successful.");
		
		// This callback fires before server verification; result.isSuccess() is true at this
		// point.
		if(mVerifyPurchaseFinishCallBack != null){
			mVerifyPurchaseFinishCallBack.onVerifyPurchaseFinishBack(result.isSuccess(), purchase.mSku,purchase);
			mVerifyPurchaseFinishCallBack = null;
		}
		
		// mPurchaseCallBack is kept here because RESULT_OK is sent later, from onVerifyFinished.
		verify(purchase);
	}

	private void verify(Purchase purchase) {
		Log.d("v3", "signedData:" + purchase.getOriginalJson());
		Log.d("v3", "signature: "+ purchase.getSignature());
		// The network post runs off the UI thread, and onVerifyFinished is called back on that
		// worker thread.
		VerifyThread thread = new VerifyThread(purchase, this);
		thread.start();
		 
	}

	@Override
	public void onVerifyFinished(final Purchase purchase, final int code) {
		// Other codes, or a null activity, leave the purchase unconsumed, so the next inventory
		// query verifies it again; codes 1 and 2 consume without notifying the caller.
		if ( (code == 0 || code ==1 || code == 2)&& mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					consume(purchase);
					if(code == 0 && mPurchaseCallBack != null) mPurchaseCallBack.onPurchaseBack(PurchaseCallBack.PurchaseResult.RESULT_OK);
				}
			});
		}
	}

	private void consume(Purchase purchase) { 
		try {
			// Consumption is skipped without retry if another helper operation is running.
			if (mHelper != null && purchase != null && !mHelper.isAsyncInProgress()) {
				mHelper.consumeAsync(purchase, this);
			}
		 
		} catch (Exception e) {
			Log.d("v3", "consume Error: " + e.getMessage());
		}
	}

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		Log.d("v3", "Consumption finished. Purchase: " + purchase + ", result: " + result);
		if(mHelper == null) return;
		
		if (!result.isSuccess()) {
			Log.d("v3", "Error while consuming: " + result);
		}
		Log.d("v3", "End consumption flow.");
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("v3", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling
		return mHelper == null ? false : mHelper.handleActivityResult(requestCode, resultCode, data);

	}
	
	/**
	 * Dispose errors are ignored; afterwards the null helper makes pending callbacks return early,
	 * and init must be called again before purchasing.
	 */
	public void onDestory(){
		if(mHelper != null) {
			try {
				mHelper.dispose();
			} catch (Exception e) {
			}
			mHelper = null;
		}

		isBillingSupport = false;
		mActivity = null;
	}
	

	/** Verifies the developer payload of a purchase. */
	boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}
	
	/**
	 * Reads iggid, imei, clientVersion, callbackUrl and mActivity from the enclosing instance at
	 * run time, not when the thread is created.
	 */
	class VerifyThread extends Thread {

		private VerifyFinishedListener listener;
		Purchase purchase;
		
		public VerifyThread(Purchase mPurchase,VerifyFinishedListener mListener) {
			this.listener = mListener;
			this.purchase = mPurchase;
		}

		@Override
		public void run() {
			super.run();
			Map<String, String> paramList = new HashMap<String, String>();
			paramList.put("signed_data", purchase.getOriginalJson());
			paramList.put("signature", purchase.getSignature());
			// A "0" or empty id falls back to the stored "iggid" preference and also overwrites
			// the shared field.
			if("0".equals(iggid) || TextUtils.isEmpty(iggid)) {
				iggid = PreferencesUtils.getString(mActivity, "iggid");
			}
			paramList.put("u_id", iggid);
			
			try {
				paramList.put("device_id", imei);
				paramList.put("client_ver", clientVersion);
			} catch (Exception e1) {
			}
			
			// A null or empty response, unparseable JSON or a missing "code" all skip the
			// listener, leaving the purchase unconsumed.
			String resoutstr = NetTool.httpPost(callbackUrl, paramList);
			Log.d("v3", "Server Verify: " + resoutstr);
			if (resoutstr != null && resoutstr.length() > 0) {
				JSONObject object;
				try {
					object = new JSONObject(resoutstr);
					int code = object.getInt("code");
					if(listener != null){
						listener.onVerifyFinished(purchase,code);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Log.d("v3", "verify response is null");
			}

		}

	}

	public interface PurchaseCallBack{
		public enum PurchaseResult {
			RESULT_OK,RESULT_UNSUPPORT_BLILING,RESULT_TRYAGAIN_LATER,RESULT_UNKNOW_ERROR
		}
		void onPurchaseBack(PurchaseResult result);
	}
	
	
	public interface VerifyPurchaseFinishCallBack{
		void onVerifyPurchaseFinishBack(boolean success,String sku,Purchase purchase);
	}
	
	
	
	/**
	 * Returns the attribute named node on the first Layout element of assets/config.xml; a missing
	 * element or attribute throws NullPointerException, which init catches. The stream is closed
	 * even when parsing fails.
	 */
	public static String getConfigXml(Context context, String node)throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputStream is = context.getAssets().open("config.xml");
		org.w3c.dom.Document dt;
		try {
			dt = db.parse(is);
		} finally {
			is.close();
		}
		// 返回集合中单个结点
		org.w3c.dom.Node node1 = dt.getElementsByTagName("Layout").item(0);
		// 得到结点属性集合
		org.w3c.dom.NamedNodeMap attrs1 = node1.getAttributes();
		// 返回属性集合总单个非结束结点
		org.w3c.dom.Node theme1 = attrs1.getNamedItem(node);
		String reString = theme1.getNodeValue();
		return reString;
	}
	
}
