package com.syvitia.sdk.payment.google;

import android.app.Activity;

import com.android.trivialdrives.util.Purchase;
import com.syvitia.billing.v3.IabHelper;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.IGGPaymentGateway;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.error.IGGPaymentErrorCode;
import com.syvitia.sdk.payment.google.composing.IGGPaymentCardsLoader;

import java.util.List;

/**
 * Google Play purchases of one IGG ID: the in-app billing helper takes the payment, the payment
 * gateway delivers. initialize sets billing up (with the game's payment key), loadItems gives the
 * shop's items and the purchase limit, pay buys an item by its store product id.
 */
public class IGGPayment {
    private static final int RC_REQUEST = 10001;

    public enum IGGPurchaseFailureType {
        IAB_PURCHASE, IAB_CANCELED, IGG_GATEWAY
    }

    public interface IGGPurchaseListener {
        void onIGGPurchasePreparingFinished(IGGException e);

        void onIGGPurchaseStartingFinished(IGGException e);

        void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem gameItem);

        void onIGGPurchaseFinished(IGGException e, Purchase purchase, IGGPaymentGatewayResult result);

        void onIGGPurchaseFailed(IGGException e, IGGPurchaseFailureType type, Purchase purchase);
    }

    public interface IGGPaymentItemsListener {
        void onPaymentItemsLoadFinished(IGGException e, List<IGGGameItem> items);

        void onLoadCachePaymentItemsFinished(List<IGGGameItem> items);
    }

    private final Activity activity;
    private final String gameId;
    private final String iggId;
    private IabHelper helper;
    private IGGPurchaseListener listener;
    private boolean available;
    private int purchaseLimit;

    public IGGPayment(Activity activity, String gameId, String iggId) {
        this.activity = activity;
        this.gameId = gameId;
        this.iggId = iggId;
    }

    public void initialize(final IGGPurchaseListener listener) {
        this.listener = listener;
        helper = new IabHelper(activity, DRARIZO.sharedInstance().getPaymentKey());
        helper.startSetup(result -> {
            available = result.isSuccess();
            listener.onIGGPurchasePreparingFinished(available ? IGGException.noneException()
                    : IGGExceptionUtils.instantiatedIGGException(IGGPaymentErrorCode.PAYMENT_ERROR_FOR_PAYMENT_NOT_AVAILABLE, "10", result.getResponse()));
        });
    }

    /** The items on sale in channel ("android"); the purchase limit comes with them. */
    public void loadItems(String channel, final IGGPaymentItemsListener listener) {
        new IGGPaymentCardsLoader(iggId, channel).loadItems((error, result) -> {
            if (result != null) {
                purchaseLimit = result.getPurchaseLimit();
            }
            listener.onPaymentItemsLoadFinished(error, result == null ? null : result.getIGGGameItems());
        });
    }

    public void pay(final String productId) {
        if (!available || helper.isAsyncInProgress()) {
            listener.onIGGPurchaseStartingFinished(IGGException.exception(available
                    ? IGGPaymentErrorCode.PAYMENT_ERROR_FOR_LAST_TASK_UNCOMPLETE : IGGPaymentErrorCode.PAYMENT_ERROR_FOR_PAYMENT_NOT_AVAILABLE));
            return;
        }
        listener.onIGGPurchaseStartingFinished(IGGException.noneException());
        helper.launchPurchaseFlow(activity, productId, RC_REQUEST, (result, purchase) -> {
            if (result.isFailure()) {
                // -1005 is the helper's "user cancelled", 1 Play's.
                IGGPurchaseFailureType type = result.getResponse() == -1005 || result.getResponse() == 1
                        ? IGGPurchaseFailureType.IAB_CANCELED : IGGPurchaseFailureType.IAB_PURCHASE;
                listener.onIGGPurchaseFailed(IGGExceptionUtils.instantiatedIGGException(
                        IGGPaymentErrorCode.PAYMENT_ERROR_FOR_IABHELPER_BUSINESS, "10", result.getResponse()), type, null);
                return;
            }
            new IGGPaymentGateway().submit(DRARIZOConstant.PaymentType.GOOGLE_PLAY, purchase, gameId, iggId,
                    (isSuccess, deliveryState, submitted, retryInterval) -> {
                        if (!isSuccess) {
                            listener.onIGGPurchaseFailed(IGGException.exception(IGGPaymentErrorCode.PAYMENT_ERROR_FOR_IABHELPER_UNKNOWN_ERROR),
                                    IGGPurchaseFailureType.IGG_GATEWAY, submitted);
                            return;
                        }
                        helper.consumeAsync(purchase, (consumed, consumeResult) -> { });
                        IGGPaymentGatewayResult gatewayResult = new IGGPaymentGatewayResult();
                        gatewayResult.setDeliveryState(deliveryState);
                        gatewayResult.setIGGID(iggId);
                        listener.onIGGPurchaseFinished(IGGException.noneException(), submitted, gatewayResult);
                    });
        }, "");
    }

    public int getPurchaseLimit() {
        return purchaseLimit;
    }

    public boolean isAvailable() {
        return available;
    }

    public IabHelper getIABHelper() {
        return helper;
    }

    public void destroy() {
        if (helper != null) {
            helper.dispose();
        }
        available = false;
    }

    @Override
    public void finalize() {
        destroy();
    }
}
