/*
 * Stand-in for Amazon In-App Purchasing's PurchasingService: the members the code calls, and
 * registerListener, through which an app hands the service its PurchasingListener. The stand-in
 * store knows one user on this device, sells every SKU it is asked about (it has no price list),
 * holds no receipts and answers every purchase FAILED: the user has not paid. Nothing is fulfilled.
 * Each request gets a new RequestId; its response comes to the listener on the main thread.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
    private static final UserData USER = new UserData("amzn1.account." + UUID.randomUUID(), Locale.getDefault().getCountry());
    private static PurchasingListener listener;

    private PurchasingService() {}

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        RequestId id = new RequestId();
        answer(() -> listener.onUserDataResponse(new UserDataResponse(id, UserDataResponse.RequestStatus.SUCCESSFUL, USER)));
        return id;
    }

    public static RequestId getProductData(Set<String> skus) {
        RequestId id = new RequestId();
        Map<String, Product> products = new HashMap<>();
        for (String sku : skus) {
            products.put(sku, new Product(sku, null));
        }
        answer(() -> listener.onProductDataResponse(
                new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products, new HashSet<>())));
        return id;
    }

    public static RequestId purchase(String sku) {
        RequestId id = new RequestId();
        answer(() -> listener.onPurchaseResponse(new PurchaseResponse(id, USER, PurchaseResponse.RequestStatus.FAILED, null)));
        return id;
    }

    public static RequestId getPurchaseUpdates(boolean reset) {
        RequestId id = new RequestId();
        answer(() -> listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(id,
                PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, USER, new ArrayList<Receipt>(), false)));
        return id;
    }

    /** There is no receipt to fulfil. */
    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                response.run();
            }
        });
    }
}
