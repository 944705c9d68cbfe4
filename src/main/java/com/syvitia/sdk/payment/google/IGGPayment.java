package com.syvitia.sdk.payment.google;

import android.app.Activity;

import com.android.trivialdrives.util.Purchase;
import com.gpc.sdk.payment.bean.GPCPaymentInitParams;
import com.gpc.sdk.payment.bean.GPCPaymentPayload;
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

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Google Play purchases of one IGG ID: the in-app billing helper takes the payment, the payment
 * gateway delivers. initialize sets billing up (with the game's payment key), loadItems gives the
 * shop's items and the purchase limit, pay buys an item by its store product id, or by its game item
 * id with a payload; subscribeTo subscribes to an item the same way. The shell's com.gpc payment
 * (GPCPayment) is this class.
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

        /** An earlier purchase of the item still waits (orderNumber); the billing helper here reports none. */
        default void OnIGGPurchaseFailedDueToThePendingPurchaseOfTheSameItem(IGGException e, String orderNumber) {
        }
    }

    public interface IGGPaymentItemsListener {
        void onPaymentItemsLoadFinished(IGGException e, List<IGGGameItem> items);

        default void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) {
        }
    }

    private final Activity activity;
    private final String gameId;
    private final String iggId;
    private IabHelper helper;
    private IGGPurchaseListener listener;
    private boolean available;
    private int purchaseLimit;
    private List<IGGGameItem> items = new ArrayList<>();

    public IGGPayment(Activity activity, String gameId, String iggId) {
        this.activity = activity;
        this.gameId = gameId;
        this.iggId = iggId;
    }

    /** A payment in the store of paymentType (RuStore, Huawei, Samsung), which this build holds no billing for. */
    public IGGPayment(Activity activity, DRARIZOConstant.PaymentType paymentType) {
        this(activity, DRARIZO.sharedInstance().getGameId(), null);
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

    /** The store of the two-argument constructor is not in this build: payment is not available. */
    public void initialize(GPCPaymentInitParams params, IGGPurchaseListener listener) {
        this.listener = listener;
        listener.onIGGPurchasePreparingFinished(IGGException.exception(IGGPaymentErrorCode.PAYMENT_ERROR_FOR_PAYMENT_NOT_AVAILABLE));
    }

    /** The products (itemIds) of the two-argument constructor's store, which this build does not sell in. */
    public void loadItems(String channel, List<String> itemIds, IGGPaymentItemsListener listener) {
        listener.onPaymentItemsLoadFinished(IGGException.exception(IGGPaymentErrorCode.GET_PRODUCTS_ERROR_FOR_BUSINESS), null);
    }

    /** The items on sale in channel ("android"); the purchase limit comes with them. */
    public void loadItems(String channel, final IGGPaymentItemsListener listener) {
        new IGGPaymentCardsLoader(iggId, channel).loadItems((error, result) -> {
            if (result != null) {
                purchaseLimit = result.getPurchaseLimit();
                items = result.getIGGGameItems();
            }
            listener.onPaymentItemsLoadFinished(error, result == null ? null : result.getIGGGameItems());
        });
    }

    public void pay(final String productId) {
        purchase(productId, "", false);
    }

    /** Buys the listed item with game item id itemId; the payload's text goes with the purchase. */
    public void pay(String itemId, GPCPaymentPayload payload) {
        purchaseListed(itemId, payload, false);
    }

    /** Subscribes to the listed item with game item id itemId through the billing helper's subscription flow. */
    public void subscribeTo(String itemId, GPCPaymentPayload payload) {
        purchaseListed(itemId, payload, true);
    }

    private void purchaseListed(String itemId, GPCPaymentPayload payload, boolean subscription) {
        IGGGameItem item = item(i -> itemId.equals(String.valueOf(i.getId())));
        if (item == null) {
            listener.onIGGPurchaseStartingFinished(IGGException.exception(IGGPaymentErrorCode.GET_PRODUCTS_ERROR_FOR_BUSINESS));
        } else {
            purchase(item.getProductId(), payload.getText(), subscription);
        }
    }

    /** Purchases here are the IGG ID's own: the gateway's Google Play form names no role, so this changes nothing. */
    public void setGameSupportMultipleRoles(boolean supported) {
    }

    private IGGGameItem item(Predicate<IGGGameItem> match) {
        for (IGGGameItem item : items) {
            if (match.test(item)) {
                return item;
            }
        }
        return null;
    }

    private void purchase(final String productId, String developerPayload, boolean subscription) {
        if (!available || helper.isAsyncInProgress()) {
            listener.onIGGPurchaseStartingFinished(IGGException.exception(available
                    ? IGGPaymentErrorCode.PAYMENT_ERROR_FOR_LAST_TASK_UNCOMPLETE : IGGPaymentErrorCode.PAYMENT_ERROR_FOR_PAYMENT_NOT_AVAILABLE));
            return;
        }
        listener.onIGGPurchaseStartingFinished(IGGException.noneException());
        IabHelper.OnIabPurchaseFinishedListener finished = (result, purchase) -> {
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
                        gatewayResult.setItem(item(i -> i.getProductId().equals(submitted.getSku())));
                        listener.onIGGPurchaseFinished(IGGException.noneException(), submitted, gatewayResult);
                    });
        };
        if (subscription) {
            helper.launchSubscriptionPurchaseFlow(activity, productId, RC_REQUEST, finished, developerPayload);
        } else {
            helper.launchPurchaseFlow(activity, productId, RC_REQUEST, finished, developerPayload);
        }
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
