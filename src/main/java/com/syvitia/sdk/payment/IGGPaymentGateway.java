package com.syvitia.sdk.payment;

import android.text.TextUtils;
import android.util.Log;

import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.utils.IGGPaymentStorage;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.util.UtilTool;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** IGGPaymentGateway is for purchase gateway submittal. */
public class IGGPaymentGateway extends IGGService{
	private static final String TAG = "IGGPaymentGateway";
	/** Default retry interval (seconds). */
	public static final int RETRY_INTERVAL = 30;

	/**
	 * Per instance and reset by each submit. The retry decision and the profile timing are only
	 * right when one submit at a time runs on an instance.
	 */
	private int retryCount;
	private long startTime;

	/** interface for payment result collection. */
	public interface PaymentResultListener{
		/** Payment submittal finished.
		 * @param isSuccess whether the gateway accepted the purchase.
		 * @param deliveryState request_ack, processing or delivered; null on failure.
		 * @param purchase the purchase.
		 * @param retryInterval the retry interval (seconds). */
		void onPaymentResult(boolean isSuccess, IGGPaymentDeliveryState deliveryState,
				Purchase purchase, int retryInterval);
	}

	/** interface for purchase submittal result collection. for Tstore<br>
	 * Submittal purchase to stand alone payment gateway server to start delivery. */
	public interface SubmittalPurchaseFinishedListener{
		/** Submittal finished.
		 * @param isFinished whether the submittal finished.
		 * @param isSuccess whether the gateway accepted the purchase.
		 * @param failureList the receipt id of the submitted purchase. */
		void onIGGPurchaseSubmittalFinished(boolean isFinished, boolean isSuccess, String failureList);
	}

	/** interface for purchase submittal result collection. for Amazon<br>
	 * Submittal purchase to stand alone payment gateway server to start delivery. */
	public interface SubmittalAmazonOfPurchaseFinishedListener{
		/** Submittal finished.
		 * @param isFinished whether the submittal finished.
		 * @param isSuccess whether the gateway accepted the purchase.
		 * @param failureList the receipt id of the submitted purchase. */
		void onIGGPurchaseSubmittalFinished(boolean isFinished, boolean isSuccess, String failureList);
	}

	/** <b>Submittal purchase for billing v3 to verified and delivery by IGG.</b>
	 * after get user purchase list or user purchase one item in game.
	 * you should invoke this function to submit it to IGG payment gateway for further process.
	 * @param paymentType checkout type.
	 * @param purchase the purchase to submit.
	 * @param gameId your game id.
	 * @param igg_id IGG ID.
	 * @param listener the lister of result.
	* */
	public void submit(final DRARIZOConstant.PaymentType paymentType, final Purchase purchase, final String gameId,
					   final String igg_id, final PaymentResultListener listener) {
		retryCount = 0;
		final String signature;
		final String sign_data;
		String apiRootPath = null;
		sign_data = purchase.getSignature();
		signature = purchase.getOriginalJson();
		if (paymentType == DRARIZOConstant.PaymentType.BAZAAR) {
			// gameId is appended to the query string as given, without encoding.
			apiRootPath = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_SKYUNION, "cafebazaar/callback.php" ) + "?gameid=" + gameId;
		} else {
			apiRootPath = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_SKYUNION, "android/callback.php" ) + "?gameid=" + gameId;
		}
		HashMap<String, String> postParam = new HashMap<>();
		Log.e(TAG, "signed_data: " + signature);
		Log.e(TAG, "signature: " + sign_data);
		Log.e(TAG, "u_id: " + igg_id);
		Log.e(TAG, "orderId: " + purchase.getOrderId());
		Log.e(TAG, "mSku: " + purchase.getSku());
		Log.e(TAG, "mDeveloperPayload: " + purchase.getDeveloperPayload());
		postParam.put("signed_data", signature);
		postParam.put("signature", sign_data);
		// Throws NumberFormatException for a null or non-numeric IGG ID, before any request is
		// sent. A numeric ID is normalised, so "007" is sent as "7".
		postParam.put("u_id", Integer.valueOf(igg_id).toString());
		startTime = System.currentTimeMillis();
		postPayGooglePlay(paymentType, gameId, apiRootPath, postParam, purchase, listener);
	}

	/**
	 * Posts a Google Play or Bazaar purchase. On failure it calls itself once against the backup
	 * host, reusing the same postData map.
	 */
	public void postPayGooglePlay(final DRARIZOConstant.PaymentType paymentType, final String gameId, final String apiRoot, HashMap<String,String> postData, final Purchase purchase, final PaymentResultListener listener){
		HashMap<String, String> postParam = postData;

		final String actualAPI = apiRoot;
		super.postRequest(actualAPI, encoded(postParam), 15000, new IGGDeviceInfoHeaderDelegate(DRARIZO.sharedInstance()
				.getApplication()), new IGGService.HeadersRequestListener() {
			@Override
			public void onHeadersRequestFinished(IGGException ex,
					Map<String, List<String>> headerFieldsMap, String result) {
				int retryInterval;

				if (ex.isOccurred() || result == null || result.equals("")){
					// At most one retry per submit, and it goes to the PAY_APP_IGG host instead of
					// PAY_SKYUNION. A second failure reports false with the fixed RETRY_INTERVAL
					// rather than a header value.
					if (retryCount < 1) {
						++retryCount;
						parseRetryInterval(actualAPI, headerFieldsMap);

						String apiRootPath=null;

						if (paymentType == DRARIZOConstant.PaymentType.BAZAAR) {
							apiRootPath = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "cafebazaar/callback.php" ) + "?gameid=" + gameId;
						} else {
							apiRootPath = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "android/callback.php" ) + "?gameid=" + gameId;
						}

						// Resetting startTime makes a profile report from the retry measure only
						// the retry request.
						startTime = System.currentTimeMillis();

						postPayGooglePlay(paymentType, gameId, apiRootPath, postParam, purchase, listener);

					}
					else	{
						listener.onPaymentResult(false, null, purchase, RETRY_INTERVAL);
					}

				} else {
					try {
						// Runs before the body is parsed, so the stored interval and any profile
						// report happen even when the JSON turns out to be bad.
						retryInterval = parseRetryInterval(actualAPI, headerFieldsMap);
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");

						Log.i(TAG, "code in result" +  code);

						// Codes map as 0 → REQUEST_ACK, 1 → PROCESSING and 2 → DELIVERED. Each
						// later line overrides ds only when its own code matches. Any other code
						// is a failure that still carries the server's retry interval.
						if(code.equals("0") || code.equals("1") || code.equals("2")){
							IGGPaymentDeliveryState ds = (code.equals("0"))? IGGPaymentDeliveryState.REQUEST_ACK: IGGPaymentDeliveryState.REQUEST_ACK;
							ds = (code.equals("1"))? IGGPaymentDeliveryState.PROCESSING:ds;
							ds = (code.equals("2"))? IGGPaymentDeliveryState.DELIVERED:ds;
							listener.onPaymentResult(true, ds, purchase, retryInterval);}
						else{
							listener.onPaymentResult(false, null, purchase, retryInterval);
						}
					} catch (Exception e){
						Log.d(TAG,"IOException");
						e.printStackTrace();
						if (retryCount < 1) {
							++retryCount;

							String apiRootPath=null;

							if (paymentType == DRARIZOConstant.PaymentType.BAZAAR) {
								apiRootPath = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "cafebazaar/callback.php" ) + "?gameid=" + gameId;
							} else {
								apiRootPath = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "android/callback.php" ) + "?gameid=" + gameId;
							}

							startTime = System.currentTimeMillis();

							postPayGooglePlay(paymentType, gameId, apiRootPath, postParam, purchase, listener);

						}
						else	{
							listener.onPaymentResult(false, null, purchase, RETRY_INTERVAL);
						}
					}
				}
			}

		});
	}

	/** <b>Submittal purchase for Amazon for IGG to verification and delivery.</b>
	 * after get user purchase list or user purchase one item in game.
	 * you should call this function to submit it to IGG payment gateway for further process.<br>
	 * this function do not consume purchase.
	 * @param purchase the Amazon receipt id.
	 * @param userId User().getUserId in Amazon IAP.
	 * @param gameId your game id.
	 * @param igg_id IGG ID.
	 * @param sku the product sku.
	 * @param serverID your server id.
	 * @param listener the listener of result.
	* */
	public void submit(final String purchase, final String userId, final String gameId, final String igg_id, final String sku, final  String serverID,
			final SubmittalAmazonOfPurchaseFinishedListener listener) {
		retryCount = 0;
		String apiRootPath=null;
		apiRootPath = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_SKYUNION, "amazon_mobile/callback.php" ) + "?gameid=" + gameId ;


		// prepare POST parameters
		HashMap<String, String> postParam = new HashMap<>();
		// The same receipt value is sent under both keys, and the failure callbacks read it back
		// from "receipt_id".
		postParam.put("purchase_token", purchase);
		postParam.put("receipt_id", purchase);
		postParam.put("amazon_user_id", userId);
		postParam.put("v", "2");
		// server_id and sku are left out entirely when null. The Tstore path sends empty strings
		// instead.
		if(serverID!=null){
			postParam.put("server_id", serverID);

		}
		if(sku!=null){
			postParam.put("sku", sku);
			postParam.put("product_id", sku);

		}
		postParam.put("u_id", Integer.valueOf(igg_id).toString());

		startTime = System.currentTimeMillis();

		postPayAmazon(gameId, apiRootPath, postParam, listener);



	}

	public void postPayAmazon(final String gameId,final String apiRoot, HashMap<String,String> postData, final SubmittalAmazonOfPurchaseFinishedListener listener){
		HashMap<String, String> postParam = postData;

		final String actualAPI = apiRoot;
		super.postRequest(actualAPI, encoded(postParam), 15000, new IGGDeviceInfoHeaderDelegate(DRARIZO.sharedInstance()
				.getApplication()), new IGGService.HeadersRequestListener() {

			@Override
			public void onHeadersRequestFinished(IGGException ex,
					Map<String, List<String>> headerFieldsMap, String result) {

				// Runs for every response, failed or not, so the stored interval and any profile
				// report follow each attempt.
				parseRetryInterval(actualAPI, headerFieldsMap);

				{

					if(ex.isOccurred() || result == null || result.equals("")){

						if (retryCount < 1) {
							++retryCount;

							String apiRootPath = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "amazon_mobile/callback.php" ) + "?gameid=" + gameId;

							startTime = System.currentTimeMillis();

							postPayAmazon(gameId, apiRootPath, postParam, listener);
						}
						else	{
							listener.onIGGPurchaseSubmittalFinished(false, false, postParam.get("receipt_id"));
						}
					}else{
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.getString("code");

							Log.i(TAG, "code in result" +  code);

							// Only code "0" counts as success here. Both the final failure and a
							// non-zero code report isFinished and isSuccess as false.
							if(code.equals("0")){
								listener.onIGGPurchaseSubmittalFinished(true, true, postParam.get("receipt_id"));
							}else{
								listener.onIGGPurchaseSubmittalFinished(false, false, postParam.get("receipt_id"));
							}
						}
						catch (Exception e){
							Log.d(TAG,"IOException");
							e.printStackTrace();
							if (retryCount < 1) {
								++retryCount;

								String apiRootPath = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "amazon_mobile/callback.php" ) + "?gameid=" + gameId;

								startTime = System.currentTimeMillis();

								postPayAmazon(gameId, apiRootPath, postParam, listener);
							}
							else	{
								listener.onIGGPurchaseSubmittalFinished(false, false, postParam.get("receipt_id"));
							}
						}
					}
					
				} 

			}

		});
	}

	/** <b>Submittal purchase for Tstore for IGG to verification and delivery.</b>
	 * after get user purchase list or user purchase one item in game.
	 * you should call this function to submit it to IGG payment gateway for further process.<br>
	 * this function do not consume purchase.
	 * @param game_id your game id.
	 * @param txid Tstore transaction id.
	 * @param signed Tstore signed receipt.
	 * @param u_id IGG ID.
	 * @param client_ver client version.
	 * @param device_id device id.
	 * @param server_id your server id.
	 * @param listener the listener of result.
	* */
	public void submit(final String game_id, final String txid, final String signed, final String u_id, final String client_ver, final String device_id, final String server_id, final SubmittalPurchaseFinishedListener listener) {
		retryCount = 0;
		String apiRootPath = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_SKYUNION, "tstore/callback.php" ) + "?gameid=" + game_id ;

		// prepare POST parameters
		HashMap<String, String> postParam = new HashMap<>();
		postParam.put("txid", txid);
		postParam.put("signdata", signed);
		postParam.put("u_id", u_id);

		Log.e(TAG, "iggId:" + u_id);
		Log.e(TAG, "txId:" + txid);
		Log.e(TAG, "gameid:" + game_id);
		Log.e(TAG, "receiptId:" + URLEncoder.encode(signed));

		// Null optional fields are sent as empty strings, so these keys are always present in the
		// request.
		if(client_ver==null){
			postParam.put("client_ver", "");
		}else{
			postParam.put("client_ver", client_ver);
		}

		if(device_id==null){
			postParam.put("device_id", "");
		}else{
			postParam.put("device_id", device_id);
		}

		if(server_id==null){
			postParam.put("server_id", "");
		}else{
			postParam.put("server_id", server_id);
		}

		startTime = System.currentTimeMillis();

		postPayTstore(game_id, apiRootPath, postParam, listener);
	}

	public void postPayTstore(final String game_id,final String apiRoot, HashMap<String,String> postData, final SubmittalPurchaseFinishedListener listener){
		HashMap<String, String> postParam = postData;

		final String actualAPI	=	apiRoot;
		super.postRequest(actualAPI, encoded(postParam), 15000, new IGGDeviceInfoHeaderDelegate(DRARIZO.sharedInstance()
				.getApplication()), new IGGService.HeadersRequestListener() {
			@Override
			public void onHeadersRequestFinished(IGGException ex,
					Map<String, List<String>> headerFieldsMap, String result) {
				// The try wraps both branches, so an exception in the failure branch or in the
				// listener also leads here to the single retry.
				try {

					if(ex.isOccurred() || result == null || result.equals("")) {

						if (retryCount < 1) {
							++retryCount;
							parseRetryInterval(actualAPI, headerFieldsMap);

							String apiRootPath = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "tstore/callback.php" ) + "?gameid=" + game_id;
							// startTime is not reset on this retry, so a profile report after it
							// covers both attempts.
							postPayTstore(game_id, apiRootPath, postParam, listener);

						} else {
							// In the Tstore path isFinished is true even on the final failure, and
							// only isSuccess tells the outcome.
							listener.onIGGPurchaseSubmittalFinished(true, false, postParam.get("signdata"));
						}

					} else {
						parseRetryInterval(actualAPI, headerFieldsMap);
						JSONObject jsonObject = new JSONObject(result);
						String code = jsonObject.getString("code");

						Log.e(TAG, "code in result:" + code);

						if (code.equals("0")) {
							listener.onIGGPurchaseSubmittalFinished(true, true, postParam.get("signdata"));
						} else {
							listener.onIGGPurchaseSubmittalFinished(true, false, postParam.get("signdata"));
						}
					}
				}
				catch (Exception e){
					Log.d(TAG,"IOException");
					e.printStackTrace();
					if (retryCount < 1) {
						++retryCount;
						String apiRootPath = IGGURLHelper.getPayGatewayAPI(DRARIZOConstant.PayDNS.PAY_APP_IGG, "tstore/callback.php" ) + "?gameid=" + game_id;
						postPayTstore(game_id, apiRootPath, postParam, listener);
					}
					else	{
						listener.onIGGPurchaseSubmittalFinished(true, false, postParam.get("signdata"));
					}
				}

			}
		});
	}

	/** The form with its values URL-encoded: the postRequest that reports headers sends them as given. */
	private static HashMap<String, String> encoded(HashMap<String, String> form) {
		HashMap<String, String> encoded = new HashMap<>();
		for (Map.Entry<String, String> field : form.entrySet()) {
			encoded.put(field.getKey(), field.getValue() == null ? null : URLEncoder.encode(field.getValue()));
		}
		return encoded;
	}

	/** Reads the X-IGG-DIRECTIVES header, stores the retry interval and reports the profile if asked. */
	private int parseRetryInterval(String actualAPI, Map<String, List<String>> headerFieldsMap) {
		// Falls back to 30 when the header is absent, its first value is null, or it fails to
		// parse. In those cases nothing is written to storage.
		int ri = 30;
		try {
			List<String> directives_field = headerFieldsMap.get("X-IGG-DIRECTIVES");
			
			if(directives_field != null){
				// Only the first value of the header is read. It must be a JSON object, for
				// example {"report_profile":true,"retry_interval":"60"}, which stores 60 and sends
				// a profile report.
				String directivesValue =directives_field.get(0);
				if(directivesValue != null){
					// A missing report_profile key throws here, which skips the interval as well
					// and returns 30.
					boolean report_profile = new JSONObject(directivesValue).getBoolean("report_profile");
					Log.i(TAG, "X-IGG-DIRECTIVES report_profile:" + report_profile);
					String retry_interval = new JSONObject(directivesValue).getString("retry_interval");
					Log.i(TAG, "X-IGG-DIRECTIVES retry_interval:" + retry_interval);
					if(retry_interval!=null){
						ri = Integer.parseInt(retry_interval);
					}
					IGGPaymentStorage storage = new IGGPaymentStorage(DRARIZO.sharedInstance()
							.getApplication());
					// The stored interval is overwritten on every response that carries the
					// header, including failed ones.
					storage.setRetryInterval(ri);
					if(report_profile){
						reportProfile(actualAPI);
					}
				} else {
					Log.e(TAG, "X-IGG-DIRECTIVES value is null");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i(TAG, "retryInterval:" + ri);
		return ri;
	}

	/** Reports the transaction completion time to the gateway host of the given API. */
	private void reportProfile(String actualAPI) {
		long t = System.currentTimeMillis();
		// Elapsed milliseconds since the latest startTime. Each submit sets it, and the Google
		// Play and Amazon retries reset it.
		long time = t - startTime;

		// The report goes to the host of the API that just answered, so after a retry it reaches
		// the backup host.
		String reportURL = IGGURLHelper.getHttpHead() + UtilTool.getDns(actualAPI)
				+ "/api/report.php?id=profile";

		Log.e(TAG, "reportUrl:" + reportURL);

		try {
			JSONObject jsonData = new JSONObject();
			JSONObject txData = new JSONObject();

			// Converted to seconds as a string, so 2350 ms becomes "2.35".
			txData.put("seconds_cost", String.valueOf((double) time / 1000));
			jsonData.put("transaction_completion", txData);

			Log.i(TAG, "jsonData:" + jsonData.toString());

			postJSONRequest(reportURL, jsonData.toString(),
					new IGGService.GeneralRequestListener() {

						@Override
						public void onGeneralRequestFinished(IGGException ex,
								Integer httpStatusCode, String response) {
							if (!ex.isOccurred() && !TextUtils.isEmpty(response)) {
								try {
									JSONObject res = new JSONObject(response);

									// The error code is checked only when "data" is non-null. The
									// result is only logged and never affects the purchase flow.
									if (!res.isNull("data")) {
										String code = res.getJSONObject("error")
												.getString("code");

										if (code == null || !code.equals("0")) {
											Log.e(TAG, "report fail");
										} else {
											Log.i(TAG, "report success");
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();

		}
	}

}
