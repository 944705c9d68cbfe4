/*
 * Receives each stage of a repayment from IGGRepayment, with the exception and the item being
 * repaid.
 */
package com.syvitia.sdk.payment.listener;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;

/** How a repayment goes: purchasing, purchased, finished (delivered), or where it failed. */
public interface IIGGRepaymentListener {
    /**
     * Billing succeeded but the payment gateway's submit failed.
     */
    void onGatewayFailed(IGGException error, IGGRepaymentItem item);

    /**
     * The purchase could not start.
     */
    void onRepaymentFailed(IGGException error, IGGRepaymentItem item);

    /**
     * Billing reported failure or cancellation.
     */
    void onTransactionPurchaseFailed(IGGException error, IGGRepaymentItem item);

    void onTransactionPurchaseFinished(IGGException error, IGGRepaymentItem item);

    /**
     * The gateway accepted the purchase but has not delivered it yet.
     */
    void onTransactionPurchasePurchased(IGGException error, IGGRepaymentItem item);

    void onTransactionPurchasePurchasing(IGGException error, IGGRepaymentItem item);
}
