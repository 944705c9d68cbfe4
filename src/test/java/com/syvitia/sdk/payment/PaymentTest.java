/*
 * Drives the SDK's payment classes against the publisher test server and the store libraries under
 * Robolectric. setUp starts the server, gives the DRARIZO singleton the application and the game
 * id, and seeds a two-item shop for the "android" channel. The tests then go through
 * IGGPaymentService, IGGPaymentCardsLoader, IGGPaymentGateway, IGGIapManager and IGGRepayment.
 * Results arrive through callbacks posted to the main looper, so each assertion waits in await,
 * which idles the looper and polls an AtomicReference until it is filled or 30 seconds pass.
 * Server data lives in PublisherServer.STATE, keyed by game, player and channel.
 */
package com.syvitia.sdk.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.amazon_iap.IGGIapManager;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGProduct;
import com.syvitia.sdk.payment.bean.IGGRepaymentItem;
import com.syvitia.sdk.payment.google.composing.IGGPaymentCardsLoader;
import com.syvitia.sdk.payment.listener.IIGGRepaymentListener;
import com.syvitia.sdk.service.IGGPaymentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.PublisherServer;

/** The SDK's payment code against the payment-service stand-in and the store stand-ins (run under the stub-server lock). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String GAME = "1051029902";
    private static final String IGG = "100000042";
    /**
     * Two shop items: id 101 sells gem_1 and id 102 sells gem_2. Loaders report them in this
     * order.
     */
    private static final String SHOP = "[{\"id\":101,\"product_id\":\"gem_1\"},{\"id\":102,\"product_id\":\"gem_2\"}]";

    @Before
    public void setUp() throws Exception {
        PublisherServer.start();
        DRARIZO sdk = DRARIZO.sharedInstance();
        sdk.setApplication(RuntimeEnvironment.getApplication());
        sdk.setGameId(GAME);
        // The last key segment is the channel name; the loaders below pass the same "android"
        // string to reach this shop.
        PublisherServer.STATE.put("pay.items." + GAME + ".android", SHOP);
    }

    @Test
    public void serviceAndCardsLoaderGiveTheShopsItemsAndLimits() {
        PublisherServer.STATE.put("pay.limit.user." + GAME + "." + IGG, true);
        // The device limit is keyed by the guest device id derived from the device register id.
        // With both the user limit and the device limit set, the cards loader reports
        // IGGPaymentPurchaseLimitationBoth.
        PublisherServer.STATE.put("pay.limit.device." + GAME + "."
                + DRARIZO.sharedInstance().getDeviceRegisterId().toGuestDeviceId(), true);
        IGGPaymentService service = new IGGPaymentService();
        AtomicReference<String> raw = new AtomicReference<>();
        // A failure is stored as "failed <code>" rather than left as null. That way await still
        // ends, and the contains check then fails with readable text.
        service.loadItems(IGG, "android", (e, response) -> raw.set(e.isNone() ? response : "failed " + e.getCode()));
        assertTrue(await(raw).contains("\"device_limit\":true"));

        AtomicReference<IGGPaymentCardsLoader.Result> cards = new AtomicReference<>();
        new IGGPaymentCardsLoader(IGG, "android").loadItems((e, result) -> cards.set(result));
        assertEquals(Arrays.asList("gem_1", "gem_2"), productIds(await(cards).getIGGGameItems()));
        assertEquals(IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationBoth.getValue(), cards.get().getPurchaseLimit());

        // loadItems named the channel whose order serial the same service then asks for.
        AtomicReference<Object[]> sn = new AtomicReference<>();
        // The returned serial is a key: the server keeps the order under pay.sn.<serial>, and that
        // record must mention item_id=102.
        service.getOrdersSerialNumber(IGG, 102, 2, "c1", "s1", (e, serial) -> sn.set(new Object[] {serial}));
        assertTrue(PublisherServer.STATE.get("pay.sn." + await(sn)[0]).toString().contains("item_id=102"));
    }

    @Test
    public void cardsLoaderTellsBusinessFromRemoteServiceErrors() {
        assertEquals("120104 1", cardsError(IGG, "no_such_channel"));
        assertEquals("120103 400", cardsError("", "android"));
    }

    /**
     * Returns "<SDK code> <underlying code>". An unknown channel gives "120104 1", and an empty
     * player id gives "120103 400".
     */
    private static String cardsError(String iggId, String channel) {
        AtomicReference<IGGException> error = new AtomicReference<>();
        new IGGPaymentCardsLoader(iggId, channel).loadItems((e, result) -> error.set(e));
        // Relies on the error carrying an underlying exception; every case tested here does.
        return await(error).getCode() + " " + error.get().getUnderlyingException().getCode();
    }

    @Test
    public void gatewaySubmitsEachStoresPurchaseAndMapsTheDeliveryState() throws Exception {
        // The Base64 signature holds '+', '/' and '=', which reach the gateway only when encoded.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.7\",\"productId\":\"gem_1\"}", "c2lnbmVk+/8=");
        List<Object> google = new ArrayList<>();
        // The same purchase is submitted three times in a row. Each submit yields ok plus a
        // delivery state, and for one order the states go REQUEST_ACK, then PROCESSING, then
        // DELIVERED.
        for (int i = 0; i < 3; i++) {
            AtomicReference<Object[]> done = new AtomicReference<>();
            new IGGPaymentGateway().submit(DRARIZOConstant.PaymentType.GOOGLE_PLAY, purchase, GAME, IGG,
                    (ok, state, submitted, retry) -> done.set(new Object[] {ok, state}));
            google.addAll(Arrays.asList(await(done)));
        }
        assertEquals(Arrays.asList(true, IGGPaymentDeliveryState.REQUEST_ACK, true, IGGPaymentDeliveryState.PROCESSING,
                true, IGGPaymentDeliveryState.DELIVERED), google);

        AtomicReference<Object[]> amazon = new AtomicReference<>();
        // This overload takes the receipt id, user id, game, player, sku and a null. Its callback
        // reports finished, ok and the receipt id, which comes back unchanged.
        new IGGPaymentGateway().submit("amzn-receipt-1", "amzn-user", GAME, IGG, "gem_1", null,
                (finished, ok, receipt) -> amazon.set(new Object[] {finished, ok, receipt}));
        assertEquals(Arrays.asList(true, true, "amzn-receipt-1"), Arrays.asList(await(amazon)));

        AtomicReference<Object[]> tstore = new AtomicReference<>();
        // This overload takes the transaction id "TX-1" and a receipt containing '+' and '='. The
        // receipt is echoed back unchanged, so it survived the trip to the server.
        new IGGPaymentGateway().submit(GAME, "TX-1", "signed+receipt=", IGG, "1.0", null, null,
                (finished, ok, receipt) -> tstore.set(new Object[] {finished, ok, receipt}));
        assertEquals(Arrays.asList(true, true, "signed+receipt="), Arrays.asList(await(tstore)));
    }

    @Test
    public void gatewayRefusalIsAFailureWithTheDefaultInterval() throws Exception {
        AtomicReference<Object[]> done = new AtomicReference<>();
        // The purchase JSON has no orderId, and the refusal gives ok false, a null state and a
        // retry equal to RETRY_INTERVAL.
        new IGGPaymentGateway().submit(DRARIZOConstant.PaymentType.GOOGLE_PLAY, new Purchase("{\"productId\":\"gem_1\"}", "c2ln"),
                GAME, IGG, (ok, state, submitted, retry) -> done.set(new Object[] {ok, state, retry}));
        assertEquals(Arrays.asList(false, null, IGGPaymentGateway.RETRY_INTERVAL), Arrays.asList(await(done)));
        AtomicReference<Object[]> tstore = new AtomicReference<>();
        // With an empty transaction id, the call still finishes but reports ok false, with the
        // receipt echoed back.
        new IGGPaymentGateway().submit(GAME, "", "signed", IGG, null, null, null,
                (finished, ok, receipt) -> tstore.set(new Object[] {finished, ok, receipt}));
        assertEquals(Arrays.asList(true, false, "signed"), Arrays.asList(await(tstore)));
    }

    @Test
    public void amazonManagerLoadsUserItemsAndProductsAndItsPayFailsUnpaid() {
        // Seeds a one-item shop for the "amazonmobile" channel, which IGGIapManager reads.
        PublisherServer.STATE.put("pay.items." + GAME + ".amazonmobile", "[{\"id\":201,\"product_id\":\"amzn_gem\"}]");
        IGGIapManager manager = new IGGIapManager(Robolectric.buildActivity(Activity.class).setup().get(), GAME, IGG);
        AtomicReference<Map<String, Product>> products = new AtomicReference<>();
        AtomicReference<Object[]> failed = new AtomicReference<>();
        // Each of the three outcome callbacks fills the same failed holder, so await ends on
        // whichever one arrives first.
        manager.initialize(new IGGIapManager.IGGPurchaseListener() {
            @Override
            public void onIGGGetPurchaseProuduct(Map<String, Product> loaded) {
                products.set(loaded);
            }

            @Override
            public void onIGGPurchaseFinished(Receipt receipt) {
                failed.set(new Object[] {"finished"});
            }

            @Override
            public void onIGGPurchaseFailed(IGGIapManager.IGGPurchaseFailureType reason, String sku) {
                failed.set(new Object[] {reason, sku});
            }

            @Override
            public void onIGGPurchasePreparingFailedFinished(IGGIapManager.AmazonPreparingFailureType failure, String result) {
                failed.set(new Object[] {failure});
            }
        });
        // getUserData answers asynchronously; the test waits for the user data before loading
        // items.
        manager.getUserData();
        awaitTrue(() -> manager.getUserIapData() != null);

        AtomicReference<List<IGGGameItem>> items = new AtomicReference<>();
        manager.loadItems((e, loaded) -> items.set(loaded));
        assertEquals(Arrays.asList("amzn_gem"), productIds(await(items)));
        assertEquals("amzn_gem", await(products).get("amzn_gem").getSku());
        assertTrue(manager.isLoadItemsEnd());

        // An sku that is not in the loaded products returns false at once. A listed sku returns
        // true, and the purchase then fails with IAB_PURCHASE and a null sku.
        assertFalse(manager.pay("not_on_sale"));
        assertTrue(manager.pay("amzn_gem"));
        assertEquals(Arrays.asList(IGGIapManager.IGGPurchaseFailureType.IAB_PURCHASE, null), Arrays.asList(await(failed)));
        // Items stay loaded until dispose: a second load is refused (101).
        AtomicReference<IGGException> again = new AtomicReference<>();
        manager.loadItems((e, loaded) -> again.set(e));
        assertEquals("101", await(again).getUnderlyingException().getCode());
    }

    @Test
    public void repaymentQueriesTheShopsProductsAndItsRepayFailsUnpaid() {
        IGGRepayment repayment = new IGGRepayment();
        // The proxy supplies the player id that IGGRepayment uses for its queries.
        repayment.setRepaymentCompatProxy(() -> IGG);
        List<String> calls = new CopyOnWriteArrayList<>();
        // A dynamic proxy implements the listener by recording "method item-id code" for each
        // call. Any method that reaches it must take an IGGException first and an IGGRepaymentItem
        // second.
        repayment.initialize(Robolectric.buildActivity(Activity.class).setup().get(), (IIGGRepaymentListener) Proxy.newProxyInstance(
                IIGGRepaymentListener.class.getClassLoader(), new Class<?>[] {IIGGRepaymentListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + " " + ((IGGRepaymentItem) args[1]).getId() + " " + ((IGGException) args[0]).getCode());
                    return null;
                }));
        AtomicReference<List<IGGProduct>> products = new AtomicReference<>();
        // A failed query stores null, so await keeps waiting and finally fails with "no answer".
        repayment.queryProducts((e, success, queried) -> products.set(success ? queried : null));
        List<String> ids = new ArrayList<>();
        for (IGGProduct product : await(products)) {
            ids.add(product.getId());
        }
        assertEquals(Arrays.asList("gem_1", "gem_2"), ids);

        IGGRepaymentItem item = new IGGRepaymentItem();
        item.setId("gem_2");
        repayment.repay(item);
        // The list is a CopyOnWriteArrayList, so it can be read here while listener calls add to
        // it. The wait lasts until both expected calls have arrived.
        awaitTrue(() -> calls.size() == 2);
        // The purchasing call carries code "0"; the failure that follows carries 120302.
        assertEquals(Arrays.asList("onTransactionPurchasePurchasing gem_2 0", "onTransactionPurchaseFailed gem_2 120302"), calls);
    }

    private static List<String> productIds(List<IGGGameItem> items) {
        List<String> ids = new ArrayList<>();
        for (IGGGameItem item : items) {
            ids.add(item.getProductId());
        }
        return ids;
    }

    /**
     * Reuses await with an extra check that runs on every poll, after the looper is idled. The
     * holder is only ever set to true, because null means "still waiting".
     */
    private static void awaitTrue(BooleanSupplier condition) {
        AtomicReference<Boolean> done = new AtomicReference<>();
        await(done, () -> {
            if (condition.getAsBoolean()) {
                done.set(true);
            }
        });
    }

    private static <T> T await(AtomicReference<T> result) {
        return await(result, () -> { });
    }

    /** Runs the main looper (where results are posted) until the holder is filled. */
    private static <T> T await(AtomicReference<T> result, Runnable check) {
        // With 5 ms sleeps plus looper runs, the loop makes at most about 6000 passes before the
        // deadline; a holder that is still null then fails with "no answer".
        long end = System.currentTimeMillis() + 30000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            check.run();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption turns into a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }
}
