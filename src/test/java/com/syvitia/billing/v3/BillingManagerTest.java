/*
 * Drives BillingManager's purchase path from an ActivityMall that Robolectric builds and resumes,
 * with PublisherServer started before each test. Each test checks what the player would see: the
 * latest alert dialog's message when a purchase is refused or fails, or the toast once a finished
 * purchase is acknowledged. After each call the main looper is idled, so posted dialog and toast
 * work runs before the assertions. The tests reach the manager only through
 * BillingManager.getInstance().
 */
package com.syvitia.billing.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvitia.billing.R;
import com.syvitia.billing.v3.activity.ActivityMall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.PublisherServer;

/** BillingManager in ActivityMall against the in-app billing stand-in and the payment-gateway stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * Player id passed to purchase and setIggid in every test.
     */
    private static final String IGG = "100000042";
    private ActivityMall mall;

    @Before
    public void setUp() throws Exception {
        PublisherServer.start();
        mall = Robolectric.buildActivity(ActivityMall.class).setup().get();
        // Runs whatever the activity posted while going through its lifecycle, so each test starts
        // with that work already done.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mallPurchaseReachesTheStoreAndShowsTheUnpaidAnswer() {
        // The mall is passed as both the activity and the callback. The answer it gets back is the
        // billing_unknow_error message.
        BillingManager.getInstance().purchase(mall, IGG, "gem_1", mall, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mall.getString(R.string.billing_unknow_error), dialogMessage());
    }

    @Test
    public void purchaseWithoutBillingIsRefusedToACallbackAndIgnoredWithoutOne() {
        // Billing is torn down first. The call with a null callback is expected to show nothing.
        // The call with the mall as callback shows the billing_support refusal checked below.
        BillingManager.getInstance().onDestory();
        BillingManager.getInstance().purchase(mall, IGG, "gem_1", null, null);
        BillingManager.getInstance().purchase(mall, IGG, "gem_1", mall, null);
        assertEquals(mall.getString(R.string.billing_support), dialogMessage());
    }

    @Test
    public void purchaseTheCashShopCallbackAcknowledgesIsReportedOk() throws Exception {
        BillingManager manager = BillingManager.getInstance();
        manager.setIggid(IGG);
        manager.mPurchaseCallBack = mall;
        // Calls the purchase-finished handler directly with result code 0 and a purchase JSON,
        // without going through the store. setIggid and mPurchaseCallBack are set first so the
        // handler has a player and a callback to report to.
        manager.onIabPurchaseFinished(new IabResult(0, "paid"), new Purchase("{\"orderId\":\"GPA.9\",\"productId\":\"gem_1\"}", "c2lnbmVk"));
        // The acknowledgement arrives asynchronously. The loop idles the main looper every 5 ms
        // for up to 30 seconds until any toast exists. On timeout the assertion below meets a null
        // toast and fails.
        long end = System.currentTimeMillis() + 30000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(mall.getString(R.string.billing_success), ShadowToast.getTextOfLatestToast());
        // Handling the purchase also leaves the callback's activity, the mall, in mActivity.
        assertSame(mall, manager.mActivity);
    }

    /**
     * Message of the most recently shown alert dialog.
     */
    private static CharSequence dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }
}
