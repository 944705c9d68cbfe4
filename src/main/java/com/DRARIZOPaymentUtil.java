/*
 * Runs in-app purchasing for the game activity through the IGGPayment SDK. initSDK stores the
 * activity and resets the flags. buyItem and SubscribeItem start a purchase on the activity's
 * handler when the store is ready; otherwise they start store setup through checkSDKPaymentStatus.
 * Setup destroys any previous manager and builds a new one, for either the default store or
 * RuStore. Its listener sets paymentReady, loads the item catalogue into a static list and caches
 * the purchase limit. Purchase outcomes become toasts and client callbacks, and every member is
 * static, so initSDK must run before any other call.
 */
package com;

import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.trivialdrives.util.Purchase;
import com.gpc.sdk.payment.bean.GPCPaymentInitParams;
import com.gpc.sdk.payment.bean.GPCPaymentPayload;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPaymentDeliveryState;
import com.syvitia.sdk.payment.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.google.IGGPayment;
import com.syvitia.castleclash_tw.CastleClash;
import com.syvitia.castleclash.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The class has only static members, so every caller shares one payment manager, one item list and
 * one set of flags.
 */
public class DRARIZOPaymentUtil {

    /**
     * Log tag. The purchase-starting callbacks also append it to GlobeSetting.TAG.
     */
    public static final String IGGTAG = "~~~IGGSDKpayment ~~~";

    /**
     * Intent extra key read by currentPaymentType. Its value is compared case-sensitively against
     * fixed store names.
     */
    public static final String PAYMENT_TYPE = "payment_type";

    private static final String PURCHARSETAG = "PurchaseLog";
    /**
     * Activity used for string resources, the handler, the UI thread and toasts. Every path
     * dereferences it, so it must be set by initSDK before any other method runs.
     */
    private static CastleClash m_CastleClash = null;
    /**
     * Refreshed by checkSDKPaymentStatus before each setup and passed to the default-store
     * IGGPayment constructor. The RuStore setup does not read it.
     */
    private static String m_GameID = "";
    /**
     * Set true once a failure message has been shown, which blocks further failure messages.
     * buyItem or SubscribeItem clears it just before handing a new purchase to the manager, so
     * each attempt shows at most one message from the guarded callbacks.
     */
    private static boolean mShowTipsState;
    /**
     * True only after a preparation callback reports no error. It is cleared by onPaymengtDestory
     * and by a failed preparation, and it decides whether a buy call purchases or reruns setup.
     */
    public static boolean paymentReady;
    /**
     * Replaced on each setup and null after onPaymengtDestory. The listeners read this field
     * rather than a captured local, so they act on whichever manager is current when they fire.
     */
    public static IGGPayment paymentManager;

    /**
     * Catalogue from the last successful loadItems, read by getGPCurrencyPrice. It stays null
     * until a load succeeds, and a failed load leaves the previous list in place.
     */
    private static List<IGGGameItem> m_IGGGameItemList;

    /**
     * Marks that the pending setup was triggered by a subscribe tap. The preparation callback uses
     * it to decide whether code 120303 also reaches the client.
     */
    private static boolean bIsClickSubscribe;
    /**
     * Copy of the manager's purchase limit, taken after each catalogue load whether it succeeded
     * or not. buyItem and SubscribeItem query the manager directly instead of this field.
     */
    public static int purchaseLimit;
    /**
     * Written only by setIsThirdPaymentOpen. Together with a RU package it switches
     * getGPCurrencyPrice to region-specific price tags.
     */
    private static boolean m_bIsThirdPaymentOpen;

    /**
     * Must run before anything else, because every other path uses the stored activity. It
     * initialises the three helpers with the activity and clears the game id and both flags, so
     * the next buy call goes through checkSDKPaymentStatus. It does not destroy an existing
     * paymentManager.
     */
    public static void initSDK(CastleClash castleClash) {
        m_GameID = "";
        m_CastleClash = castleClash;
        DRARIZOHelper.init(m_CastleClash);
        IGGPermit.init(m_CastleClash);
        IGGSDKECEvent.init(m_CastleClash);

        mShowTipsState = false;
        paymentReady = false;
    }

    /**
     * When ready, the limit checks and the payment run on the activity's handler. Any of the three
     * limitation values shows its message and stops the purchase. When not ready, the call only
     * starts setup and does not retry the purchase afterwards. orderID is used only on that setup
     * path.
     */
    public static void buyItem(final String itemId, final String orderID) {

        if (paymentReady) {
            m_CastleClash.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each branch calls getPurchaseLimit again and compares it with the enum's int
                    // value. A limit matching none of the three lets the purchase proceed.
                    if(paymentManager.getPurchaseLimit()==IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationBoth.getValue()){
                        showToast(m_CastleClash.getString(R.string.IGGPaymentPurchaseLimitationBoth));

                    }else if(paymentManager.getPurchaseLimit()==IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice.getValue()){
                        showToast(m_CastleClash.getString(R.string.IGGPaymentPurchaseLimitationDevice));

                    }else if(paymentManager.getPurchaseLimit()==IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue()){
                        showToast(m_CastleClash.getString(R.string.IGGPaymentPurchaseLimitationUser));

                    }else {
                        // Clearing here lets a failure of this new attempt show one message even
                        // if an earlier attempt already showed one.
                        mShowTipsState = false;
                        paymentManager.pay(itemId, new GPCPaymentPayload("", 0));
                    }
                }
            });

        } else {
            checkSDKPaymentStatus(orderID);
        }

        return;
    }

    /**
     * Mirrors buyItem but calls subscribeTo. On the setup path it also sets bIsClickSubscribe, so
     * a preparation error with code 120303 is reported through client callback 225 as well as
     * logged.
     */
    public static void SubscribeItem(final String itemId, final String orderID) {

        if (paymentReady) {
            m_CastleClash.handler.post(new Runnable() {
                @Override
                public void run() {

                    if(paymentManager.getPurchaseLimit()==IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationBoth.getValue()){
                        showToast(m_CastleClash.getString(R.string.IGGPaymentPurchaseLimitationBoth));

                    }else if(paymentManager.getPurchaseLimit()==IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice.getValue()){
                        showToast(m_CastleClash.getString(R.string.IGGPaymentPurchaseLimitationDevice));

                    }else if(paymentManager.getPurchaseLimit()==IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser.getValue()){
                        showToast(m_CastleClash.getString(R.string.IGGPaymentPurchaseLimitationUser));

                    }else {
                        mShowTipsState = false;
                        paymentManager.subscribeTo(itemId, new GPCPaymentPayload("", 0));
                    }
                }
            });
        } else {
            // Read and cleared in onIGGPurchasePreparingFinished.
            bIsClickSubscribe = true;
            checkSDKPaymentStatus(orderID);
        }

        return;
    }

    /**
     * Does nothing unless DRARIZOHelper reports initialised. Otherwise it always tears down the
     * current manager first, which leaves paymentReady false, so the inner check always passes.
     * The package type then selects RuStore or default setup. Readiness arrives later and
     * asynchronously, through onIGGPurchasePreparingFinished.
     */
    public static void checkSDKPaymentStatus(String orderID) {
        if (DRARIZOHelper.getDRARIZOInitState()) {
            onPaymengtDestory();
            // The game id is read after the destroy because the default store path passes it to
            // the IGGPayment constructor.
            m_GameID = InvokeHelper.GetGameId();
            if (!paymentReady) {
                if (SDKManager.getInstance().IsRUStorePackage())
                    DRARIZOPaymentRUStore(orderID);
                else
                    DRARIZOPayment(orderID);
            }
        }

    }

    /**
     * Maps the PAYMENT_TYPE extra to a store type. A missing extra or an unmatched name, for
     * example "googleplay" in lower case, falls back to GOOGLE_PLAY.
     */
    private static DRARIZOConstant.PaymentType currentPaymentType() {
        String paymentTypeName = m_CastleClash.getIntent().getStringExtra(PAYMENT_TYPE);
        Log.i(IGGTAG, "paymentTypeName:" + paymentTypeName);
        if (TextUtils.equals("GooglePlay", paymentTypeName)) {
            return DRARIZOConstant.PaymentType.GOOGLE_PLAY;
        } else if (TextUtils.equals("Huawei", paymentTypeName)) {
            return DRARIZOConstant.PaymentType.HUAWEI;
        } else if (TextUtils.equals("Samsung", paymentTypeName)) {
            return DRARIZOConstant.PaymentType.SAMSUNG;
        } else if (TextUtils.equals("RuStore", paymentTypeName)) {
            return DRARIZOConstant.PaymentType.RUSTORE;
        } else {
            return DRARIZOConstant.PaymentType.GOOGLE_PLAY;
        }
    }

    /**
     * Builds the default-store manager from the game id and order id. The registered listener then
     * drives readiness, catalogue loading and the reporting of purchase outcomes.
     */
    private static void DRARIZOPayment(final String orderID) {

        paymentManager = new IGGPayment(m_CastleClash, m_GameID, orderID);

        paymentManager.initialize(new IGGPayment.IGGPurchaseListener() {
            @Override
            public void onIGGPurchasePreparingFinished(IGGException ex) {

                // Runs on every preparation result, failures included, before the error is
                // examined.
                paymentManager.setGameSupportMultipleRoles(false);

                // Codes 120301 and 120303 log the same message, and only 120303 after a subscribe
                // tap goes to the client. Any other code logs its value, and every error leaves
                // the store not ready.
                if (ex.isOccurred()) {
                    if (TextUtils.equals(ex.getCode(), "120301") ||
                            TextUtils.equals(ex.getCode(), "120303")) {
                        Log.d(PURCHARSETAG, m_CastleClash.getString(R.string.PurcharseError1));

                        if (TextUtils.equals(ex.getCode(), "120303")){
                            if (bIsClickSubscribe){
                                InvokeHelper.showClientMsgCallback(225, ex.getCode());
                            }
                        }

                    } else {
                        Log.d(PURCHARSETAG, m_CastleClash.getString(R.string.PurcharseError2) + ex.getCode());
                    }

                    paymentReady = false;

                } else {
                    paymentReady = true;
                }

                // The catalogue load is requested even when preparation failed, as long as the
                // helper still reports initialised. Its result arrives later in
                // onPaymentItemsLoadFinished.
                if (DRARIZOHelper.getDRARIZOInitState()) {
                    //加载道具表
                    paymentManager.loadItems("android", new IGGPayment.IGGPaymentItemsListener() {
                        @Override
                        public void onPaymentItemsLoadFinished(IGGException ex, List<IGGGameItem> items) {
                            if (ex.isNone()) {
                                Log.e(IGGTAG, "get product successfully");
                                // Replaces the whole list with the store's items, so prices come
                                // from this latest load.
                                m_IGGGameItemList = items;
                            } else {
                                // The load-failure toast appears only when the Google service
                                // state is true; otherwise the failure is silent.
                                if (InvokeHelper.getGoogleServiceState()) {
                                    showToast(m_CastleClash.getString(R.string.IGGPaymentLoginFailed));
                                }
                            }

                            // Runs on success and failure alike, so purchaseLimit follows the
                            // current manager after each load attempt.
                            purchaseLimit = paymentManager.getPurchaseLimit();
                        }
                    });
                }

                // Cleared synchronously at the end of every preparation callback, so the subscribe
                // flag covers exactly one setup attempt.
                bIsClickSubscribe = false;
            }

            @Override
            public void onIGGPurchaseStartingFinished(IGGException e) {
                Log.d(GlobeSetting.TAG, "=====onGPCPurchaseStartingFinished=====test===========");

                // Codes 120305 and 120303 are only logged. Code 120304 sends client callback 225
                // once per attempt, and any other code shows the try-again toast.
                if (e.isOccurred()) {
                    String errorCode = e.getCode();

                    if (TextUtils.equals(errorCode, "120305")) {
                        Log.d(GlobeSetting.TAG + IGGTAG, "error:PAYMENT_ERROR_FOR_HAS_SUBSCRIBED_BY_USER_ID");
                    } else if (TextUtils.equals(errorCode, "120303")) {
                        Log.d(GlobeSetting.TAG + IGGTAG, "Payment init Failed,Can't Purchase or Subscribe");
                    } else if (TextUtils.equals(errorCode, "120304")) {

                        if (!mShowTipsState) {
                            InvokeHelper.showClientMsgCallback(225, errorCode);
                            mShowTipsState = true;
                        }

                    } else {
                        showToast(m_CastleClash.getString(R.string.IGGPaymentTryAgainLater));
                    }
                }

            }

            // Tells the client that the item is already subscribed: it shows client message 1745
            // and then fires the already-subscribed callback.
            @Override
            public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem
                                                                                    fromItem) {
                InvokeHelper.showClientMsgCallback(1745, "");
                InvokeHelper.onAlreadytSubscribeCallBack();
            }

            @Override
            public void onIGGPurchaseFinished(IGGException gpcException, Purchase
                    purchase, IGGPaymentGatewayResult result) {

                // Without a gateway result or its item, nothing reaches the game, and
                // onVerifyPurchaseBack is not called for this purchase.
                if (result == null || result.getItem() == null) {
                    return;
                }

                IGGPaymentDeliveryState deliveryState = result.deliveryState();

                boolean isDelivered = false;
                // 类别 16：点数兑换
                if (result.getItem().getCategory() == 16) {
                    // For category 16, any state other than PROCESSING counts as delivered, and
                    // the same toast shows in both cases.
                    if (deliveryState == IGGPaymentDeliveryState.PROCESSING) {
                        isDelivered = false;
                    } else {
                        isDelivered = true;
                    }
                    showToast(m_CastleClash.getString(R.string.IGGPaymenPlayPoints));
                } else {
                    // For other categories, PROCESSING shows the wait toast and reports not
                    // delivered. REQUEST_ACK and DELIVERED both report delivered, and any other
                    // state reports false without a toast.
                    switch (deliveryState) {
                        case PROCESSING: {
                            showToast(m_CastleClash.getString(R.string.IGGPaymentWaitForAGoods));
                        }
                        break;
                        case REQUEST_ACK:
                        case DELIVERED: {
                            isDelivered = true;
                            showToast(m_CastleClash.getString(R.string.IGGPaymentPaymentSucceeded));
                        }
                        break;
                        default:
                            isDelivered = false;
                            break;
                    }
                }


                // Every result that passes the early return reaches the game here, with the SKU
                // from the store's purchase object. For example, a PROCESSING result for a
                // category 5 item gives onVerifyPurchaseBack(false, sku).
                InvokeHelper.onVerifyPurchaseBack(isDelivered, purchase.getSku());
            }

            @Override
            public void onIGGPurchaseFailed(IGGException e, IGGPayment.IGGPurchaseFailureType
                    purchaseFailureType, Purchase purchase) {
                // Gateway failures send client callback 224, store purchase failures send 225 and
                // cancellations show a toast, each at most once per attempt. Any other failure
                // type produces nothing.
                if (purchaseFailureType == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
                    if (!mShowTipsState) {
                        InvokeHelper.showClientMsgCallback(224, e.getCode());
                        mShowTipsState = true;
                    }
                } else if (purchaseFailureType == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE) {
                    if (!mShowTipsState) {
                        InvokeHelper.showClientMsgCallback(225, e.getCode());
                        mShowTipsState = true;
                    }
                } else if (purchaseFailureType == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED) {
                    if (!mShowTipsState) {
                        showToast(m_CastleClash.getString(R.string.IGGPaymentUserCancelsThePurchase));
                        mShowTipsState = true;
                    }
                }


            }

            @Override
            public void OnIGGPurchaseFailedDueToThePendingPurchaseOfTheSameItem(IGGException e, String orderNumberString) {
                // A purchase blocked by a pending purchase of the same item only shows a toast;
                // the order number is not used.
                showToast(m_CastleClash.getString(R.string.IGGPaymentSuccessToMakeAPurchase));
            }
        });
    }

    /**
     * Follows the same flow as DRARIZOPayment, but builds the manager from a store type and init
     * parameters instead of the game id and order id, so orderID is unused. Its subscription
     * callback is empty, and the catalogue is requested for the "rustore" platform.
     */
    private static void DRARIZOPaymentRUStore(final String orderID) {
        final DRARIZOConstant.PaymentType paymentType = DRARIZOConstant.PaymentType.RUSTORE;

        GPCPaymentInitParams initParams = new GPCPaymentInitParams();

        initParams.putParam("console_application_id", "YOUR_CONSOLE_APPLICATION_ID");
        initParams.putParam("deeplink_scheme", "castleclashrustore");

        paymentManager = new IGGPayment(m_CastleClash, paymentType);
        paymentManager.initialize(initParams, new IGGPayment.IGGPurchaseListener() {
            @Override
            public void onIGGPurchasePreparingFinished(IGGException ex) {

                paymentManager.setGameSupportMultipleRoles(false);

                if (ex.isOccurred()) {
                    if (TextUtils.equals(ex.getCode(), "120301") ||
                            TextUtils.equals(ex.getCode(), "120303")) {
                        Log.d(PURCHARSETAG, m_CastleClash.getString(R.string.PurcharseError1));

                        if (TextUtils.equals(ex.getCode(), "120303")){
                            if (bIsClickSubscribe){
                                InvokeHelper.showClientMsgCallback(225, ex.getCode());
                            }
                        }

                    } else {
                        Log.d(PURCHARSETAG, m_CastleClash.getString(R.string.PurcharseError2) + ex.getCode());
                    }

                    paymentReady = false;

                } else {
                    paymentReady = true;
                }

                // An empty id list is passed to loadItems unchanged.
                List<String> gpcItemId = new ArrayList<String>();
                if (DRARIZOHelper.getDRARIZOInitState()) {
                    //加载道具表
                    paymentManager.loadItems("rustore", gpcItemId, new IGGPayment.IGGPaymentItemsListener() {
                        @Override
                        public void onPaymentItemsLoadFinished(IGGException ex, List<IGGGameItem> items) {
                            if (ex.isNone()) {
                                Log.e(IGGTAG, "get product successfully");
                                m_IGGGameItemList = items;
                            } else {
                                if (InvokeHelper.getGoogleServiceState()) {
                                    showToast(m_CastleClash.getString(R.string.IGGPaymentLoginFailed));
                                }
                            }

                            purchaseLimit = paymentManager.getPurchaseLimit();
                        }
                    });

                }

                bIsClickSubscribe = false;
            }

            // No action is taken on this store when the SDK reports that recurring payments should
            // be used instead.
            @Override
            public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem fromItem) {

            }

            @Override
            public void onIGGPurchaseFinished(IGGException gpcException, Purchase
                    purchase, IGGPaymentGatewayResult result) {
                if (result == null || result.getItem() == null) {
                    return;
                }

                IGGPaymentDeliveryState deliveryState = result.deliveryState();

                boolean isDelivered = false;
                // 类别 16：点数兑换
                if (result.getItem().getCategory() == 16) {
                    if (deliveryState == IGGPaymentDeliveryState.PROCESSING) {
                        isDelivered = false;
                    } else {
                        isDelivered = true;
                    }
                    showToast(m_CastleClash.getString(R.string.IGGPaymenPlayPoints));
                } else {
                    switch (deliveryState) {
                        case PROCESSING: {
                            showToast(m_CastleClash.getString(R.string.IGGPaymentWaitForAGoods));
                        }
                        break;
                        case REQUEST_ACK:
                        case DELIVERED: {
                            isDelivered = true;
                            showToast(m_CastleClash.getString(R.string.IGGPaymentPaymentSucceeded));
                        }
                        break;
                        default:
                            isDelivered = false;
                            break;
                    }
                }

                // Same reporting as the default store: every result with an item reaches the game
                // once, with its delivery flag and SKU.
                InvokeHelper.onVerifyPurchaseBack(isDelivered, purchase.getSku());
            }

            @Override
            public void onIGGPurchaseFailed(IGGException e, IGGPayment.IGGPurchaseFailureType
                    purchaseFailureType, Purchase purchase) {
                // Uses the same failure-type mapping and the same once-per-attempt guard as the
                // default store.
                if (purchaseFailureType == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
                    if (!mShowTipsState) {
                        InvokeHelper.showClientMsgCallback(224, e.getCode());
                        mShowTipsState = true;
                    }
                } else if (purchaseFailureType == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE) {
                    if (!mShowTipsState) {
                        InvokeHelper.showClientMsgCallback(225, e.getCode());
                        mShowTipsState = true;
                    }
                } else if (purchaseFailureType == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED) {
                    if (!mShowTipsState) {
                        showToast(m_CastleClash.getString(R.string.IGGPaymentUserCancelsThePurchase));
                        mShowTipsState = true;
                    }
                }
            }

            @Override
            public void onIGGPurchaseStartingFinished(IGGException e) {
                Log.d(GlobeSetting.TAG, "=====onGPCPurchaseStartingFinished=====test===========");
                // Uses the same code handling as the default store: two codes are logged, 120304
                // goes to the client once, and the rest show a toast.
                if (e.isOccurred()) {
                    String errorCode = e.getCode();

                    if (TextUtils.equals(errorCode, "120305")) {
                        Log.d(GlobeSetting.TAG + IGGTAG, "error:PAYMENT_ERROR_FOR_HAS_SUBSCRIBED_BY_USER_ID");
                    } else if (TextUtils.equals(errorCode, "120303")) {
                        Log.d(GlobeSetting.TAG + IGGTAG, "Payment init Failed,Can't Purchase or Subscribe");
                    } else if (TextUtils.equals(errorCode, "120304")) {
                        if (!mShowTipsState) {
                            InvokeHelper.showClientMsgCallback(225, errorCode);
                            mShowTipsState = true;
                        }
                    } else {
                        showToast(m_CastleClash.getString(R.string.IGGPaymentTryAgainLater));
                    }
                }
            }

            @Override
            public void OnIGGPurchaseFailedDueToThePendingPurchaseOfTheSameItem(IGGException e, String orderNumberString) {
                showToast(m_CastleClash.getString(R.string.IGGPaymentSuccessToMakeAPurchase));
            }

        });
    }

    /**
     * Expects m_IGGGameItemList to have been set by a successful catalogue load. It returns the
     * price text of the first item whose id matches, or "" when no item matches. With a RU package
     * and third-party payment open, region RU uses the RUB standard tag and BY uses the USD tag;
     * every other case uses the default tag. Any exception while reading a tag also yields "".
     */
    public static String getGPCurrencyPrice(int itemId) {
        if (m_IGGGameItemList.size() > 0) {

            String currencyCountry = DRARIZOHelper.getClientRegin();
            boolean isRUPackage = SDKManager.getInstance().IsRUPackage();
            for (int i = 0; i < m_IGGGameItemList.size(); ++i) {
                IGGGameItem item = m_IGGGameItemList.get(i);
                if (item.getId() == itemId) {
                    try {
                        if (isRUPackage && m_bIsThirdPaymentOpen) {
                            if ("RU".equals(currencyCountry)) {
                                return item.getPricing().getStandardPriceTag("RUB").getText();
                            } else if ("BY".equals(currencyCountry)) {
                                return item.getPricing().getStandardPriceTag("USD").getText();
                            } else {
                                return item.getPricing().getPriceTag().getText();
                            }
                        } else {
                            return item.getPricing().getPriceTag().getText();
                        }
                    } catch (Exception e) {
                        return "";
                    }
                }
            }
        }
        return "";
    }

    /**
     * Can be called repeatedly, since the null check skips destroy once the manager is gone. Every
     * setup calls it first, so at most one manager is kept alive through this field.
     */
    public static void onPaymengtDestory(){
        if (paymentManager!=null){
            paymentManager.destroy();
        }
        paymentManager = null;
        paymentReady = false;
    }

    /**
     * Posts to the UI thread, so SDK callbacks can call it from any thread. A failure while
     * showing the toast is printed and not rethrown.
     */
    public static void showToast(final String text) {
        m_CastleClash.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Toast.makeText(m_CastleClash, text, Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Only stores the flag. It affects getGPCurrencyPrice calls made after this point, not prices
     * already returned.
     */
    public static void setIsThirdPaymentOpen(boolean isOpen) {
        m_bIsThirdPaymentOpen = isOpen;
    }
}
