/*
 * Drives the engine's buy and subscribe entry points after a full start, with the engine signed in
 * as one IGG id and the item list and purchase-limit answers stored in PublisherServer.STATE.
 * Payment init starts from a first buy, a subscribe or submitAdxInfo and reports through
 * DRARIZOPaymentUtil.purchaseLimit, which the tests set to -1 and then poll. Purchases end as the
 * engine's onShowClientMsg(225, 120302), and calls() keeps only payment callbacks so other engine
 * traffic does not disturb the list checks.
 */
package com.syvitia.castleclash_tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.DRARIZOPaymentUtil;
import com.InvokeHelper;
import com.syvitia.sdk.DRARIZO;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.EngineCalls;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.server.PublisherServer;

/** The engine's buy and subscribe calls from the start, against the billing stand-in (unpaid) and the payment stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {
    private static final String IGG = "100000077";
    private static final String GAME = GameStart.GAME_ID;
    private CastleClash game;

    /** The start (it initializes the SDK) and the engine signed in as IGG. */
    private CastleClash start() throws Exception {
        game = GameStart.run();
        EngineCalls.setIggId(IGG);
        // Item 101 (gem_1) is priced NT$30 and item 102 (sub_1) has no price, so a lookup for 102
        // returns "", as it does for an unknown id.
        PublisherServer.STATE.put("pay.items." + GAME + ".android",
                "[{\"id\":101,\"product_id\":\"gem_1\",\"price\":\"NT$30\",\"prices\":{\"RUB\":\"90 RUB\"}},{\"id\":102,\"product_id\":\"sub_1\"}]");
        // Runs after GameStart.run because the device key needs the device id the SDK has just
        // registered.
        limits(false, false);
        // Clears the start's callbacks so only this test's engine calls are counted.
        EngineCalls.clear();
        return game;
    }

    /** The SDK ends as the engine ends it, and the process with it (the next start is a new one). */
    @After
    public void destroy() {
        InvokeHelper.onDRARIZODestroy();
        CastleClash.GameInstance = null;
    }

    private static void limits(boolean user, boolean device) {
        PublisherServer.STATE.put("pay.limit.user." + GAME + "." + IGG, user);
        PublisherServer.STATE.put("pay.limit.device." + GAME + "." + DRARIZO.sharedInstance().getDeviceRegisterId().toGuestDeviceId(), device);
    }

    /** Payment init (as submitAdxInfo starts it) until the items have loaded. */
    private void paymentInit() throws Exception {
        // -1 means not loaded; init writes 0 to 3, so a value of 0 or more means the items have
        // loaded.
        DRARIZOPaymentUtil.purchaseLimit = -1;
        game.submitAdxInfo(IGG);
        Until.until(() -> DRARIZOPaymentUtil.purchaseLimit >= 0);
    }

    @Test
    public void buyItemStartsPaymentForTheEnginesPlayerThenTheUnpaidPurchaseFailsToTheEngine() throws Exception {
        start();
        InvokeHelper.buyItem("101", "0");
        // A price of "0" leaves the goods state false.
        assertFalse(InvokeHelper.getCheckGoodsState());
        // Not ready: buyItem starts payment for the IGG id the engine answers (not the price), so the shop loads.
        DRARIZOPaymentUtil.purchaseLimit = -1;
        InvokeHelper.buyItem("101", "30.00");
        Until.until(() -> DRARIZOPaymentUtil.purchaseLimit == 0);
        assertEquals("NT$30", InvokeHelper.getGPCurrencyPrice(101));
        // With the shop loaded, the same call now buys, and the purchase ends as a client message
        // with no verification callback.
        InvokeHelper.buyItem("101", "30.00");
        Until.until(() -> calls().contains("onShowClientMsg(225, 120302)"));
        assertFalse(calls().toString(), calls().toString().contains("onVerifyPurchaseBack"));
    }

    @Test
    public void subscribeItemStartsPaymentThenTheUnpaidSubscriptionFailsToTheEngine() throws Exception {
        start();
        DRARIZOPaymentUtil.purchaseLimit = -1;
        InvokeHelper.SubscribeItem("102", "1");
        Until.until(() -> DRARIZOPaymentUtil.purchaseLimit == 0);
        // The first subscribe has loaded the shop, so the goods state is true.
        assertTrue(InvokeHelper.getCheckGoodsState());
        InvokeHelper.SubscribeItem("102", "1");
        Until.until(() -> calls().contains("onShowClientMsg(225, 120302)"));
        assertEquals(Arrays.asList("onShowClientMsg(225, 120302)"), calls());
    }

    @Test
    public void castleClashBuyItemShowsEachPurchaseLimitAndOtherwiseBuysUnpaid() throws Exception {
        start();
        int[] shown = {R.string.IGGPaymentPurchaseLimitationUser, R.string.IGGPaymentPurchaseLimitationDevice, R.string.IGGPaymentPurchaseLimitationBoth};
        // limits(limit != 2, limit != 1) sets user only for 1, device only for 2 and both for 3,
        // matching purchaseLimit and the toast at index limit - 1.
        for (int limit = 1; limit <= 3; limit++) {
            limits(limit != 2, limit != 1);
            paymentInit();
            assertEquals(limit, DRARIZOPaymentUtil.purchaseLimit);
            game.buyItem("gem_1", IGG);
            idle();
            assertEquals(game.getString(shown[limit - 1]), ShadowToast.getTextOfLatestToast());
        }
        limits(false, false);
        paymentInit();
        game.buyItem("gem_1", IGG);
        Until.until(() -> calls().contains("onShowClientMsg(225, 120302)"));
    }

    @Test
    public void paymentInitWaitsForTheSdkThenLoadsTheShopOrSaysItCannot() throws Exception {
        start();
        PublisherServer.STATE.remove("pay.items." + GAME + ".android");
        game.submitAdxInfo(IGG);
        Until.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(game.getString(R.string.IGGPaymentLoginFailed), ShadowToast.getTextOfLatestToast());
        // A failed shop load still leaves the goods state true.
        assertTrue(InvokeHelper.getCheckGoodsState());
        InvokeHelper.onDRARIZODestroy(); // the engine ends the SDK: payment waits for its next init
        game.submitAdxInfo(IGG);
        idle();
        // After onDRARIZODestroy the same call does not load the shop.
        assertFalse(InvokeHelper.getCheckGoodsState());
    }

    @Test
    public void pricesFollowTheShopAndThirdPaymentChangesNothingInThisPackage() throws Exception {
        start();
        paymentInit();
        InvokeHelper.onSetIsThirdPaymentOpen(true);
        assertEquals(Arrays.asList("NT$30", "", ""), Arrays.asList(InvokeHelper.getGPCurrencyPrice(101),
                InvokeHelper.getGPCurrencyPrice(102), InvokeHelper.getGPCurrencyPrice(999)));
        // With third payment open, buying by JSON sends no engine callback and shows no toast.
        InvokeHelper.buyItemThird("{\"id\":101}");
        idle();
        InvokeHelper.onSetIsThirdPaymentOpen(false);
        assertEquals(Arrays.asList(), calls());
        assertNull(ShadowToast.getLatestToast());
    }

    /** The engine's payment callbacks so far, once the GL thread has run what was handed to it. */
    private static java.util.List<String> calls() {
        try {
            // Work handed to the GL thread runs first, so no callback is missed.
            Cocos2dxActivity.awaitGLThread();
        } catch (Exception e) {
            // Wraps the checked exception so callers do not have to declare it.
            throw new AssertionError(e);
        }
        java.util.List<String> pay = new java.util.ArrayList<>();
        for (String call : EngineCalls.calls()) {
            if (call.startsWith("onShowClientMsg") || call.startsWith("onVerifyPurchaseBack") || call.startsWith("onAlreadytSubscribe")) {
                pay.add(call);
            }
        }
        return pay;
    }

    private static void idle() throws Exception {
        // About 200 ms of idling with pauses, so work posted from background threads can reach the
        // main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

}
