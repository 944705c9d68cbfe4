/*
 * Receives PurchasingService callbacks and turns each into calls on IGGIapManager. User data sets
 * or clears the Amazon user, product data is merged through getValidPurchaseForSkus, and purchase
 * and purchase-update receipts go to handleReceipt. Failures become PurchasePrepare or
 * purchase-failure callbacks. It holds no state beyond the manager reference.
 */
package com.syvitia.sdk.payment.amazon_iap;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Map;
import java.util.Set;

public class IGGIapPurchasingListener implements PurchasingListener {

	private static final String TAG = "PurchasingListener";

	private final IGGIapManager iapManager;
	
	public IGGIapPurchasingListener(IGGIapManager IGGIapManager) {
		this.iapManager = IGGIapManager;
	}
	
	@Override
	public void onUserDataResponse(UserDataResponse response) {
		Log.d(TAG, "onGetUserDataResponse: requestId ("+response.getRequestId()
				+ ") userIdRequestStatus: "+response.getRequestStatus()+")");

		final UserDataResponse.RequestStatus status = response.getRequestStatus();
		// Statuses other than the three handled fall through with no action.
		switch (status) {

		case SUCCESSFUL:
			Log.d(TAG, "onUserDataResponse: get user id ("+response.getUserData().getUserId()
					+ ", marketplace ("+response.getUserData().getMarketplace() + ") ");
			iapManager.setAmazonUserId(response.getUserData().getUserId(),
					response.getUserData().getMarketplace());
			break;

		case FAILED:
		case NOT_SUPPORTED:
			Log.d(TAG, "onUserDataResponse failed, status code is " + status);
			// The user is cleared before the failure is reported, so getUserIapData returns null
			// afterwards.
			iapManager.setAmazonUserId(null,null);
			iapManager.PurchasePrepare(IGGIapManager.AmazonPreparingFailureType.GET_USER_DATA,"Get user data failed");
			break;
		}
	}

	@Override
	public void onProductDataResponse(ProductDataResponse response) {
		final ProductDataResponse.RequestStatus status = response.getRequestStatus();
		Log.d(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

		switch (status) {
		case SUCCESSFUL:
			Log.d(TAG, "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

			// Unavailable SKUs are only counted in the log; they never enter products, so pay
			// refuses them.
			final Set<String> unavailableSkus = response.getUnavailableSkus();
			Log.d(TAG, "onProductDataResponse: " + unavailableSkus.size() + " unavailable skus");

			final Map<String, Product> productData = response.getProductData();
			Log.d(TAG, "onProductDataResponse: " + productData.size() + " available skus");
			for (Map.Entry<String, Product> entry : productData.entrySet()) {
			    Log.e(TAG, " sku=" + entry.getValue().getSku() + " price=" + entry.getValue().getPrice());
			}

			// Each successful response counts down one batch in the manager.
			iapManager.getValidPurchaseForSkus( productData );
			break;

		case FAILED:
		// A failed batch reports GET_PRODUCT_DATA and marks the load finished, though other
		// batches may still answer.
		case NOT_SUPPORTED:
			Log.d(TAG, "onProductDataResponse: failed, should retry request");
			iapManager.PurchasePrepare(IGGIapManager.AmazonPreparingFailureType.GET_PRODUCT_DATA,"Get product data failed, should retry request");
			break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse( PurchaseUpdatesResponse response )
	{
		Log.e(TAG, "onPurchaseUpdatesResponse: requestId ("+ response.getRequestId() +
				") purchaseUpdatesResponseStatus ("+response.getRequestStatus()+
					") userId (" + response.getUserData().getUserId() + ")");
		
		final PurchaseUpdatesResponse.RequestStatus status = response.getRequestStatus();
		switch ( status )
		{
			case SUCCESSFUL:
			{
				
				// Each page's receipts are handled with that page's user data; while hasMore is
				// set, the next page is requested with reset false so paging continues.
				iapManager.setAmazonUserId( response.getUserData().getUserId(),
						response.getUserData().getMarketplace() );
				
				for ( final Receipt receipt : response.getReceipts() ) {
	                iapManager.handleReceipt( receipt, response.getUserData());
	            }

				if ( response.hasMore() ){
					PurchasingService.getPurchaseUpdates( false );
				}
				break;
			}
			case FAILED:
			case NOT_SUPPORTED:
			{
				Log.d(TAG, "onPurchaseUpdatesResponse: failed, should retry request");
				// Reported through PurchasePrepare, which also marks the item load as not pending.
				iapManager.PurchasePrepare( IGGIapManager.AmazonPreparingFailureType.GET_PRODUCT_DATA, "Get product data failed, should retry request" );
				break;
			}
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		final String requestId = response.getRequestId().toString();
		final String userId = response.getUserData().getUserId();
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();
		Log.d(TAG, "onPurchaseResponse: requestId (" + requestId + ") userId ("
				+ userId + ") purchaseRequestStatus (" + status + ")");

		switch (status) {

			case SUCCESSFUL:
				final Receipt receipt = response.getReceipt();

				iapManager.setAmazonUserId( response.getUserData().getUserId(), response.getUserData().getMarketplace());
				
				Log.d(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
				iapManager.handleReceipt(receipt, response.getUserData());
				
				break;

			// Logged only; no listener callback is made.
			case ALREADY_PURCHASED:
				Log.d(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");
				break;
		
			case INVALID_SKU:
				Log.d(TAG, "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
				// The SKU is null when the response carries no receipt.
				String sku = (response == null || response.getReceipt() == null? null: response.getReceipt().getSku());
				iapManager.purchaseInvalidProductFailed(sku);
				break;

			case FAILED:
				Log.d(TAG, "onPurchaseResponse status :" + status);
				String sku1 = (response == null || response.getReceipt() == null? null: response.getReceipt().getSku());
				iapManager.purchaseFailed(sku1);
				break;
                
			// Handled the same as FAILED.
			case NOT_SUPPORTED:
				Log.d(TAG, "onPurchaseResponse status :" + status);
				String sku2 = (response == null || response.getReceipt() == null? null: response.getReceipt().getSku());
				iapManager.purchaseFailed(sku2);
				break;
		}
	}

}
