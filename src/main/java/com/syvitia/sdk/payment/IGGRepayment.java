/*
 * Runs service-panel repayments through one IGGPayment that initialize creates. The repayment
 * listener's callbacks come from that payment's purchase callbacks. The order of calls matters:
 * setRepaymentCompatProxy must come first, then initialize, and only then repay, queryProducts or
 * onActivityResult. The item from the latest repay call is shared state, and every purchase
 * callback reports it.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;

import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGProduct;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.sdk.payment.google.IGGPayment;
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.sdk.payment.listener.IQueryRepaymentProductsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Repayment through Google Play: the products are the shop's items, and a repayment is an
 * IGGPayment purchase of the IGG ID that the compat proxy gives when initialize runs.
 */
public class IGGRepayment implements IIGGRepayment {
    /**
     * initialize reads the IGG ID from this, so it must be set before initialize runs.
     */
    private IGGRepaymentCompatProxy proxy;
    private IGGPayment payment;
    /**
     * Set by repay and read by every purchase callback, so a second repay before the first one
     * ends makes both report the newer item.
     */
    private IGGRepaymentItem item;

    @Override
    public void setRepaymentCompatProxy(IGGRepaymentCompatProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void initialize(Activity activity, final IIGGRepaymentListener listener) {
        // The game id comes from the SDK singleton and the paying IGG ID from the proxy.
        payment = new IGGPayment(activity, DRARIZO.sharedInstance().getGameId(), proxy.getIGGID());
        payment.initialize(new IGGPayment.IGGPurchaseListener() {
            @Override
            public void onIGGPurchasePreparingFinished(IGGException e) {
            }

            @Override
            public void onIGGPurchaseStartingFinished(IGGException e) {
                // An error means the purchase never launched (billing not available, or another
                // purchase still in progress), so it is reported as a repayment failure. Otherwise
                // the purchase flow has started.
                if (e.isOccurred()) {
                    listener.onRepaymentFailed(e, item);
                } else {
                    listener.onTransactionPurchasePurchasing(e, item);
                }
            }

            @Override
            public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem gameItem) {
            }

            @Override
            public void onIGGPurchaseFinished(IGGException e, Purchase purchase, IGGPaymentGatewayResult result) {
                // Reached only after the gateway accepted the purchase. DELIVERED is reported as
                // finished, while REQUEST_ACK or PROCESSING is reported as purchased but not yet
                // delivered.
                if (result.deliveryState() == IGGPaymentDeliveryState.DELIVERED) {
                    listener.onTransactionPurchaseFinished(e, item);
                } else {
                    listener.onTransactionPurchasePurchased(e, item);
                }
            }

            @Override
            public void onIGGPurchaseFailed(IGGException e, IGGPayment.IGGPurchaseFailureType type, Purchase purchase) {
                // IGG_GATEWAY means billing succeeded but the gateway submit did not. IAB_PURCHASE
                // and IAB_CANCELED (response -1005 or 1) go to the transaction failure instead.
                if (type == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
                    listener.onGatewayFailed(e, item);
                } else {
                    listener.onTransactionPurchaseFailed(e, item);
                }
            }
        });
    }

    @Override
    public void repay(IGGRepaymentItem item) {
        this.item = item;
        // The id is used as the store product id (the SKU), matching IGGProduct ids, which
        // queryProducts takes from getProductId.
        payment.pay(item.getId());
    }

    @Override
    public void queryProducts(final IQueryRepaymentProductsListener listener) {
        payment.loadItems("android", new IGGPayment.IGGPaymentItemsListener() {
            @Override
            public void onPaymentItemsLoadFinished(IGGException e, List<IGGGameItem> items) {
                List<IGGProduct> products = new ArrayList<>();
                // A failed load can give null items; the loop then runs over an empty list, so
                // onQueried still gets a non-null list.
                for (IGGGameItem gameItem : items == null ? new ArrayList<IGGGameItem>() : items) {
                    products.add(new IGGProduct(gameItem.getProductId()));
                }
                // success is true only when the exception is the none exception, and the products
                // are passed either way.
                listener.onQueried(e, e.isNone(), products);
            }

            @Override
            public void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) {
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the billing helper complete a purchase flow it launched; payment is null until
        // initialize has run.
        payment.getIABHelper().handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destroy() {
        // Nothing to release when initialize never ran.
        if (payment != null) {
            payment.destroy();
        }
    }
}
