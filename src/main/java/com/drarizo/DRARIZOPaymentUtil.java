/*
 * Wraps the SDK's in-app payment flow for the game activity. initSDK must run first, because it
 * stores the activity in GameInstance and configures the shared SDK from config values, and every
 * later method reads GameInstance. checkSDKPaymentStatus then builds a fresh IGGPayment for a user
 * id. That manager's preparation callback sets paymentReady and loads the item list. buyItem acts
 * only once paymentReady is true and checks the purchase limit before paying. Purchase outcomes
 * come back through the listener as toasts and as a call to InvokeHelper.onVerifyPurchaseBack.
 */
package com.drarizo;

import android.NetTool;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.GameDelegate;
import com.InvokeHelper;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.castleclash_tw.CastleClash;
import com.syvitia.castleclash_tw.R;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGPaymentDeliveryState;
import com.syvitia.sdk.payment.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.google.IGGPayment;
import com.syvitia.util.DeviceUtil;

import java.util.List;

/**
 * 
 * DRARIZO PaymentUtil
 *
 */
public class DRARIZOPaymentUtil {
    /**
     * Null until checkSDKPaymentStatus first runs, and a new instance replaces it on each later
     * call; buyItem dereferences it only after paymentReady has been set.
     */
    public static IGGPayment paymentManager;
    public static boolean permissionCheck = false;
    /**
     * Set by initSDK from the context it receives, so that context must be the CastleClash
     * activity or the cast throws ClassCastException.
     */
    public static CastleClash GameInstance;
    /**
     * Copied from the manager each time the item list finishes loading, whether the load succeeded
     * or failed.
     */
    public static int purchaseLimit;
    public static String packageName;
    /**
     * Set true only when payment preparation finishes without error; while it is false, buyItem
     * does nothing.
     */
    public static boolean paymentReady = false;
    public static final String TAG = "~~~IGGSDKpayment ~~~";
    /**
     * Passed to initialize as the completion listener; finish has an empty body, so initSDK
     * neither waits for nor reacts to the end of initialization.
     */
    static public class InitFinish implements DRARIZO.IGGSDKinitFinishListener{
        @Override
        public void finish() {
        }
    }
    
    /**
     * The context is cast to CastleClash, and GameID and BaseKey are read from the app's config
     * XML. Both values and the application are handed to the shared SDK instance before initialize
     * is called.
     */
    public static void initSDK(Context context) {
        GameInstance = (CastleClash) context;
        DRARIZO drarizo = DRARIZO.sharedInstance();
        
        GameDelegate gameDelegate = new GameDelegate();
        DRARIZO.sharedInstance().setGameDelegate(gameDelegate);
        
        drarizo.setGameId(NetTool.getConfigXml(GameInstance.getApplicationContext(), "GameID"));
        drarizo.setPaymentKey(NetTool.getConfigXml(GameInstance.getApplicationContext(), "BaseKey"));
        
        drarizo.setApplication(GameInstance.getApplication());
        
        InitFinish finish= new InitFinish();
        drarizo.initialize(finish);
        packageName = DeviceUtil.getAppPackageName(GameInstance);
    }

    /**
     * Returns silently unless paymentReady is set. The check runs on CastleClash.handler, and pay
     * is reached only when getPurchaseLimit matches none of the three limitation values; a match
     * shows that limitation's message instead.
     */
    public static void buyItem(final String productId, String iggid) {
    	if(paymentReady) {
            System.out.println("================= payment ready =============");
            CastleClash.handler.post(new Runnable() {
                public void run() {
                    if (paymentManager.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationBoth
                            .getValue()) {
                        Toast.makeText(GameInstance, R.string.IGGPaymentPurchaseLimitationBoth, Toast.LENGTH_SHORT).show();
                    } else if (paymentManager.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationDevice
                            .getValue()) {
                        Toast.makeText(GameInstance, R.string.IGGPaymentPurchaseLimitationDevice, Toast.LENGTH_SHORT).show();
                    } else if (paymentManager.getPurchaseLimit() == IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationUser
                            .getValue()) {
                        Toast.makeText(GameInstance, R.string.IGGPaymentPurchaseLimitationUser, Toast.LENGTH_SHORT).show();
                    } else {
                        paymentManager.pay(productId);
                    }
                }
            });
        }
    }


    /**
     * An existing manager is destroyed only if it reports itself available. In either case a new
     * manager replaces it for the given user id.
     */
    public static void checkSDKPaymentStatus(String iggId) {
        // if paymentManager already init, release it and re-new a one.
        if(paymentManager != null && paymentManager.isAvailable()) {
            paymentManager.destroy();
            paymentManager = null;
        }
        // re-new a payment
        DRARIZOPayment(NetTool.getConfigXml(GameInstance, "GameID"), iggId);
    }

    /**
     * Creates the manager and registers a single listener that handles preparation, start,
     * completion and failure of purchases.
     */
    private static void DRARIZOPayment(String game_id, String iggid) {
        System.out.println("~~~~~~~~~~~~IGGSDKPayment");
        // The game id comes from DRARIZO as set in initSDK.
        paymentManager = new IGGPayment(GameInstance, DRARIZO.sharedInstance().getGameId(), iggid);

        paymentManager.initialize(new IGGPayment.IGGPurchaseListener() {
            @Override
            public void onIGGPurchasePreparingFinished(IGGException e) {
                // On failure only the error code is logged, so paymentReady is left as it was and
                // no items are loaded.
                if (e.isOccurred()) {
                    Log.d(TAG,"onIGGPurchasePreparingFinished error: " + e.getCode());
                } else {
                    paymentReady = true;
                    paymentManager.loadItems("android", new IGGPayment.IGGPaymentItemsListener() {

                        @Override
                        public void onPaymentItemsLoadFinished(IGGException exception, List<IGGGameItem> items) {
                            if (exception.isNone()) {
                                Log.e(TAG, "get product successfully");
                            } else {
                                showToast(GameInstance.getString(R.string.IGGPaymentLoginFailed));
                            }
                            // Runs on both branches, so purchaseLimit is updated even when the
                            // load failed and a toast was shown.
                            purchaseLimit = paymentManager.getPurchaseLimit();
                        }

                        @Override
                        public void onLoadCachePaymentItemsFinished(List<IGGGameItem> items) {}
                    });
                }
            }

            @Override
            public void onIGGPurchaseStartingFinished(IGGException e) {
                if (e.isOccurred()) {
                    showToast(GameInstance.getString(R.string.IGGPaymentTryAgainLater));
                }
            }

            @Override
            public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(IGGGameItem gameItem) {
                showToast("Use inapp instead of subscription!");
            }


            @Override
            public void onIGGPurchaseFinished(IGGException error, Purchase purchase, IGGPaymentGatewayResult result) {
                // A null result skips both the toast and the verify callback.
                if (result != null) {
                    IGGPaymentDeliveryState state = result.deliveryState();
                    boolean isSendComplete = false;
                    // For example, DELIVERED or REQUEST_ACK gives isSendComplete true with the
                    // success message, and PROCESSING gives false with the wait message. Any other
                    // state leaves it false and shows no toast.
                    switch (state) {
                        case PROCESSING:
                            isSendComplete = false;
                            showToast(GameInstance.getString(R.string.IGGPaymentWaitForAGoods));
                            break;
                        case DELIVERED:
                            isSendComplete = true;
                            showToast(GameInstance.getString(R.string.IGGPaymentPaymentSucceeded));
                            break;
                        case REQUEST_ACK:
                            isSendComplete = true;
                            showToast(GameInstance.getString(R.string.IGGPaymentPaymentSucceeded));
                            break;
                    }
                    // Reports the delivery outcome and the purchased SKU back to the game;
                    // purchase must be non-null at this point.
                    InvokeHelper.onVerifyPurchaseBack(isSendComplete, purchase.getSku());
                }
            }

            @Override
            public void onIGGPurchaseFailed(IGGException error, IGGPayment.IGGPurchaseFailureType type, Purchase purchase) {
                // Failure types other than these three show no message.
                if (type == IGGPayment.IGGPurchaseFailureType.IGG_GATEWAY) {
                    showToast(GameInstance.getString(R.string.IGGPaymentSuccessToMakeAPurchase));
                } else if (type == IGGPayment.IGGPurchaseFailureType.IAB_PURCHASE) {
                    // Google play purchase failed.
                    showToast(GameInstance.getString(R.string.IGGPaymentFailedToMakeAPurchase));
                } else if (type == IGGPayment.IGGPurchaseFailureType.IAB_CANCELED) {
                    // user canceled from google payment.
                    showToast(GameInstance.getString(R.string.IGGPaymentUserCancelsThePurchase));
                }
            }
        });
    }

    /**
     * Posts the toast through runOnUiThread so that it can be called from any thread, including
     * the payment listener callbacks. The text is copied into a final local so the anonymous
     * Runnable can capture it.
     */
    private static void showToast(String string) {
        final String text = string;
        GameInstance.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(GameInstance, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
