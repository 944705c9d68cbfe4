/*
 * Stand-in for the in-app billing helper (Google's IabHelper sample for Play billing v3, with the
 * setContext the project's copy adds), called members only. The stand-in store is there (setup
 * succeeds) but nothing is paid: the inventory is empty, and a purchase (or subscription) flow comes
 * back from the store's screen without a purchase, which the helper reports as -1008 ("IAB returned
 * null purchaseData or dataSignature"), or -1005 when the screen was cancelled. It holds no key and
 * makes no purchase. Answers come on the main thread, as the helper's do.
 */
package com.syvitia.billing.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class IabHelper {
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean asyncInProgress;
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        main.post(() -> listener.onIabSetupFinished(new IabResult(0, "Setup successful.")));
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    /** The project's addition: the context of the next operation; the stand-in needs none. */
    public void setContext(Context context) {
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        asyncInProgress = true;
        main.post(() -> {
            asyncInProgress = false;
            listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory());
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) {
        asyncInProgress = true;
        this.requestCode = requestCode;
        purchaseListener = listener;
        // The store's screen returns OK without purchase data: the user has not paid.
        main.post(() -> handleActivityResult(requestCode, Activity.RESULT_OK, new Intent()));
    }

    /** A subscription's purchase flow, answered as a purchase's: unpaid. */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                               String extraData) {
        launchPurchaseFlow(activity, sku, requestCode, listener, extraData);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        asyncInProgress = false;
        listener.onIabPurchaseFinished(resultCode == Activity.RESULT_CANCELED ? new IabResult(-1005, "User canceled.")
                : new IabResult(-1008, "IAB returned null purchaseData or dataSignature"), null);
        return true;
    }

    /** The store holds no purchase to consume: Play's ITEM_NOT_OWNED (8). */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        main.post(() -> listener.onConsumeFinished(purchase, new IabResult(8, "Item not owned.")));
    }

    public void dispose() {
        purchaseListener = null;
    }
}
