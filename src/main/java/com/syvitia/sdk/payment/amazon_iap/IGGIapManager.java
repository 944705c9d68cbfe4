/*
 * Connects a game server's item list to the Amazon in-app purchasing service. loadItems fetches
 * the sellable items from IGGPaymentService, records the user and device purchase limits, then
 * asks PurchasingService for product data in batches of SEARCHPRECOUNT SKUs.
 * IGGIapPurchasingListener passes each answer back through getValidPurchaseForSkus, which merges
 * it into products and notifies the IGGPurchaseListener once every batch has answered. pay starts
 * a purchase only for a SKU already in products. Receipts go through handleReceipt, and
 * consumables are submitted to IGGPaymentGateway before the store is told they are fulfilled.
 * initialize must run before any service response arrives, because the callbacks go to
 * purchaseListener.
 */
package com.syvitia.sdk.payment.amazon_iap;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPaymentGateway;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.service.IGGPaymentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IGGIapManager {
	private static final String TAG = "IGGLapManager";
	
	public interface IGGPurchaseListener {
		void onIGGGetPurchaseProuduct(Map<String, Product> products);
		void onIGGPurchaseFinished(Receipt receipt);
		void onIGGPurchaseFailed(IGGPurchaseFailureType reason, String sku);
		void onIGGPurchasePreparingFailedFinished(AmazonPreparingFailureType failure, String result);
	}
	
	public interface PaymentItemsListener {
		void onPaymentItemsLoadFinished(IGGException error, List<IGGGameItem> items);
	}
	
	/**
	 * Store products keyed by SKU, filled only by getValidPurchaseForSkus and emptied by dispose;
	 * while it is non-empty, loadItems refuses to load again.
	 */
	private Map<String, Product> products;
	private IGGPurchaseListener purchaseListener;
	/**
	 * searchTimes counts the product-data batches still unanswered; getValidPurchaseForSkus counts
	 * it down.
	 */
	private int totalItemCount, searchTimes;
	public final static int SEARCHPRECOUNT=20;
	
	/**
	 * Bit flags combined into purchaseLimit; Both is User|Device, 1|2 = 3.
	 */
	public final static int IGGPaymentPurchaseLimitationNone = 0;
	public final static int IGGPaymentPurchaseLimitationUser = 1;
	public final static int IGGPaymentPurchaseLimitationDevice = 2;
	public final static int IGGPaymentPurchaseLimitationBoth = 3;
	/**
	 * Within this class bits are only OR-ed in, so limits from earlier loads stay set.
	 */
	private int purchaseLimit = 0;

	private String gameId;
	private String iggId;
	private final Context context;
	
	private AtomicBoolean loadInProgress = new AtomicBoolean(true);//true when no item load is pending
	
	private IGGUserIapData userIapData;
	
	public IGGIapManager(Activity activity, String gameId, String iggId) {
		this.gameId = gameId;
		this.iggId = iggId;
		this.context = activity;
		this.products = new HashMap<String, Product>();
	}

	/**
	 * Registers the callback bridge with PurchasingService; every later response is routed to the
	 * given listener.
	 */
	public void initialize(IGGPurchaseListener purchaseListener) {
		this.purchaseListener = purchaseListener;
		PurchasingService.registerListener(context, new IGGIapPurchasingListener(this));
	}
	
	public void loadItems(PaymentItemsListener paymentItemsListener) {
		loadItems("amazonmobile", paymentItemsListener);
	}
	
	public void loadItems(String paymentType, final PaymentItemsListener listener) {
		
		// Once products are loaded, a reload is rejected with an error and null items.
		if(products != null && products.size() > 0) {
			listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120405", "10", 101), null);
			return;
		}

		// A false flag means an earlier load is still waiting for product data.
		if(!loadInProgress.get()) {
			Log.d(TAG, "上次请求未结束，请等待结束后重新获取商品信息");
			listener.onPaymentItemsLoadFinished(IGGExceptionUtils.instantiatedIGGException("120405", "10", 102), null);
			return;
		}
		
		// Cleared before the network call; every error path below sets it back to true, while the
		// success path leaves it false until all batches answer or PurchasePrepare reports a
		// failure.
		loadInProgress.set(false);

		IGGPaymentService service = new IGGPaymentService();
		service.loadItems(iggId, paymentType, new IGGPaymentService.PaymentItemsListener() {

			@Override
			public void onPaymentItemsLoadFinished(IGGException error,
					String responseString) {
				// Transport-level failure, translated into this SDK's codes by toIGGException.
				if(error.isOccurred()) {
					loadInProgress.set(true);
					listener.onPaymentItemsLoadFinished(toIGGException(error), null);
				}else {
					Log.e(TAG, "responseString:" + responseString);
					ArrayList<IGGGameItem> items = new ArrayList<IGGGameItem>();
					try {
						JSONObject subJson = new JSONObject(responseString);
						JSONObject errorJson = subJson.getJSONObject("error");
						int code = errorJson.getInt("code");
						// Server-reported failure inside an otherwise successful response.
						if (code != 0) {
							loadInProgress.set(true);
							listener.onPaymentItemsLoadFinished(
									IGGExceptionUtils
											.instantiatedIGGException(
													"120404",
													"10",
													103),
									null);
							return;
						}
						JSONObject data = subJson.getJSONObject("data");
						Boolean ifLimit = data.getBoolean("user_limit");
						Log.i(TAG, "ifLimit=>" + ifLimit);
						if (ifLimit == true) {
							purchaseLimit = purchaseLimit | com.syvitia.sdk.payment.amazon_iap.IGGIapManager.IGGPaymentPurchaseLimitationUser;
						}
						//新增设备数的限制
						Boolean ifDeviceLimit = data.getBoolean("device_limit");
						Log.i(TAG, "ifDeviceLimit=>" + ifDeviceLimit);
						if (ifDeviceLimit == true) {
							purchaseLimit = purchaseLimit | com.syvitia.sdk.payment.amazon_iap.IGGIapManager.IGGPaymentPurchaseLimitationDevice;
						}
						
						String card_data = data.getString("card_data");
						JSONArray gri = new JSONArray(card_data);
						
						totalItemCount = gri.length();
						// Ceiling division: 45 items gives 45 / 20 = 2 with remainder 5, so 3
						// batches; 40 items gives exactly 2.
						searchTimes = totalItemCount / SEARCHPRECOUNT;
						if (totalItemCount % SEARCHPRECOUNT != 0) {
							searchTimes += 1;
						}
						for (int i = 0; i < gri.length(); i++) {
							items.add(IGGGameItem.createFromJSON(gri.getJSONObject(i)));
						}
						// One product-data request per batch of SEARCHPRECOUNT SKUs; each answer counts
						// down searchTimes.
						for (int i = 0; i < items.size(); i += SEARCHPRECOUNT) {
							Set<String> skus = new HashSet<String>();
							// The last batch is clipped to the list end, for example i = 40 with
							// 45 items takes items 40 to 44; duplicate product IDs collapse in the
							// set.
							for (IGGGameItem item : items.subList(i, Math.min(i + SEARCHPRECOUNT, items.size()))) {
								skus.add(item.getProductId());
							}
							PurchasingService.getProductData(skus);
						}
						// Items are reported as soon as the requests are sent; store product data
						// arrives later through onIGGGetPurchaseProuduct.
						listener.onPaymentItemsLoadFinished(IGGException.noneException(), items);
					} catch (JSONException e) {
						e.printStackTrace();
						loadInProgress.set(true);
						listener.onPaymentItemsLoadFinished(
								IGGExceptionUtils.instantiatedIGGException(
										"120401",
										"10",
										301),
								null);
					}
				}
			}
			
		});
	}
	
	/**
	 * Bitmask of the IGGPaymentPurchaseLimitation flags.
	 */
	public int getPurchaseLimit(){
		return purchaseLimit;
	}
	
	/**
	 * A null ID drops the user data; an unchanged ID keeps the existing object even if the
	 * marketplace differs.
	 */
	public void setAmazonUserId(String newAmazonUserId, String newAmazonMarketplace){
		if( newAmazonUserId == null){
			if( userIapData != null){
				userIapData = null;
			}
		} else {
			if ( userIapData == null || !newAmazonUserId.equals(userIapData.getAmazonUserId())){
				userIapData = createUserIapData( newAmazonUserId, newAmazonMarketplace );
			}
		}
	}
	
	/**
	 * Called once per successful product-data response. putAll overwrites entries with the same
	 * SKU. With 3 batches, the listener fires only after the third answer. If a response arrives
	 * while searchTimes is already 0, the listener fires again.
	 */
	public void getValidPurchaseForSkus(Map<String, Product> productData){
		for (Map.Entry<String, Product> entry : productData.entrySet()) {
		    Log.e(TAG, "Key = " + entry.getValue().getSku() + " sku=" + entry.getValue().getPrice());
		}
		this.products.putAll(productData);

		if(searchTimes != 0){
			Log.e(TAG, "searchTimes" + searchTimes);
			searchTimes--;
		}
		Log.e(TAG, "second searchTimes:" + searchTimes);
		if (searchTimes == 0) {
			loadInProgress.set(true);
			purchaseListener.onIGGGetPurchaseProuduct(products);
		}
	}
	
	public boolean isLoadItemsEnd() {
		return loadInProgress.get();
	}
	
	/**
	 * @param itemId must be amazon product id
	 */
	public boolean pay(final String itemId) {
		// SKUs never returned by the store are refused here; the purchase outcome arrives later
		// through onPurchaseResponse.
		if(this.products.containsKey(itemId)) {
			PurchasingService.purchase(itemId);
			return true; 
		}else {
			return false;
		}
	}
	
	public void getUserData() {
        PurchasingService.getUserData();
	}

	/**
	 * true asks for updates from the start; the listener then pages onward with false while
	 * hasMore is set.
	 */
	public void getPurchaseUpdates(boolean reset) {
		PurchasingService.getPurchaseUpdates( reset );
	}

	/**
	 * Canceled receipts are still submitted, through revokeConsumablePurchase. Otherwise the
	 * receipt goes to the gateway, and only a result that is both successful and isMoreConsume
	 * notifies fulfillment and reports success. Any other answer reports IGG_GATEWAY and leaves
	 * the receipt unfulfilled. A Throwable thrown here is reported as an IAB_PURCHASE failure.
	 */
	public void handleConsumablePurchase(Receipt receipt, UserData userData) {
		try {
			if (receipt.isCanceled()) {
				Log.e(TAG, "Canceled receiptId:" + receipt.getReceiptId());
				revokeConsumablePurchase(receipt, userData);
			} else {
				Log.i(TAG, "receiptId:" + receipt.getReceiptId());
				Log.i(TAG, "userId:" + userData.getUserId());
				Log.i(TAG, "iggId:" + iggId);
				Log.i(TAG, "sku:" + receipt.getSku());
				IGGPaymentGateway paymentGateway = new IGGPaymentGateway();
				paymentGateway.submit(receipt.getReceiptId(), userData.getUserId(),
						gameId, iggId, receipt.getSku(), null, new IGGPaymentGateway.SubmittalAmazonOfPurchaseFinishedListener() {

							@Override
							public void onIGGPurchaseSubmittalFinished(
									boolean result, boolean isMoreConsume, String receiptId) {
								if (result && isMoreConsume) {
									Log.e(TAG, "------------PurchasingService.notifyFulfillment-----------------.");
									// Uses the captured receipt's ID, not the receiptId passed to
									// the callback.
									PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
									Log.i(TAG, "purchase success.");
									purchaseListener.onIGGPurchaseFinished(receipt);
								} else {
									purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IGG_GATEWAY, receipt.getSku());
								}
							}
					
				});
			}
		} catch (Throwable e) {
			Log.e(TAG, "Purchase cannot be completed, please retry");
			purchaseFailed((receipt == null || receipt.getSku() == null? null :receipt.getSku()));
		}
	}
	
	/**
	 * Only consumables are processed; entitlements, subscriptions and other types are silently
	 * ignored.
	 */
	public void handleReceipt(Receipt receipt, UserData userData) {
		switch ( receipt.getProductType() ){
			case CONSUMABLE:
				handleConsumablePurchase( receipt, userData );
				break;
			case ENTITLED:
			case SUBSCRIPTION:
			default:
		}
	}
	
	public void purchaseInvalidProductFailed(String sku) { //getting item details failed
		Log.e(TAG, "purchaseInvalidProductFailed sku:" + sku);
		purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.INVALID_PRODUCT_PURCHASE, sku);

	}

	public void purchaseFailed(String sku) { //order failed
		Log.e(TAG, "purchaseFailed sku:" + sku);
		purchaseListener.onIGGPurchaseFailed(IGGPurchaseFailureType.IAB_PURCHASE, sku);

	}
	
	public IGGUserIapData getUserIapData() {
		return userIapData;   
	}
	
	/**
	 * Reached on user-data, product-data or purchase-update failures; resetting the flag lets a
	 * later loadItems start again.
	 */
	public void PurchasePrepare(AmazonPreparingFailureType failure, String result){
		loadInProgress.set(true);
		purchaseListener.onIGGPurchasePreparingFailedFinished( failure, result);
	}
	
	/**
	 * Makes the same gateway submission as a normal purchase, but the result is only logged, with
	 * no fulfillment notice or listener callback.
	 */
	private void revokeConsumablePurchase( Receipt receipt, UserData userData ){
		IGGPaymentGateway paymentGateway = new IGGPaymentGateway();
		paymentGateway.submit(receipt.getReceiptId(), userData.getUserId(), gameId, iggId, receipt.getSku(), null, new IGGPaymentGateway.SubmittalAmazonOfPurchaseFinishedListener() {

			@Override
			public void onIGGPurchaseSubmittalFinished(boolean result,
					boolean isMoreConsume, String receiptId) {
				Log.e(TAG, "revokeConsumablePurchase "+" receiptId："+receiptId+" submit ");
				
			}
			
		});
	}

	private IGGUserIapData createUserIapData(String amazonUserId, String amazonMarketplace) {
			return new IGGUserIapData( amazonUserId, amazonMarketplace );
	}
	
	/**
	 * Emptying products lets the next loadItems fetch again.
	 */
	public void dispose() {
		if(products != null && products.size() > 0) {
			products.clear();
		}
	}
	
	public enum AmazonPreparingFailureType {
		GET_USER_DATA,
		GET_PRODUCT_DATA,
	}
	
	public enum IGGPurchaseFailureType {
		IAB_SETUP, IAB_PURCHASE, INVALID_PRODUCT_PURCHASE, IGG_GATEWAY;
	}
	
	/**
	 * A non-numeric code parses to 0 and falls to the default mapping. 5000 and 5001 map alike, as
	 * do 4000 and 6000, and the original error is kept as the underlying exception.
	 */
	private IGGException toIGGException(IGGException subException) {
		IGGException error = IGGException.exception(subException.getCode());
		int errorCode = 0;
		try {
			errorCode = Integer.parseInt(subException.getCode());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		switch (errorCode) {
		case 5000:
			  error = IGGException.exception("120403", "20").underlyingException(error);
	          break;
		case 5001:
			error = IGGException.exception("120403", "20").underlyingException(error);
			break;
		case 4000:
		case 6000:
			error = IGGException.exception("120402", "32").underlyingException(error);
			break;

		default:
			error = IGGException.exception("120401", "10").underlyingException(error);
			break;
			
		}

		return error;
	}
}
