/*
 * Robolectric tests that call the engine's translation, player-report, service-panel and community
 * functions, then wait for the answers that reach the engine through EngineCalls. Each test first
 * calls start(), which clears the game instance and the panel's player, launches the game, gives
 * engine and stub server the same IGG player id, runs the SDK function init and empties the
 * recorded engine calls. called() first waits for the GL thread, so answers queued there are
 * counted, and destroy() ends the SDK functions after every test. The community test also plays
 * the system's part, binding WeGamersService and delivering its start intent by hand.
 */
package com.syvitia.castleclash_tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.InvokeHelper;
import com.syvitia.android.BrowserWebActivity;
import com.syvitia.android.HttpCore;
import com.syvitia.android.WeGamersService;
import com.syvitia.android.WegamersSDK;
import com.syvitia.tsh.compact.TSHCompactProxyManager;
import com.syvitia.tsh.ui.TSHybridWebViewController;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.EngineCalls;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import stubs.server.PublisherServer;

/** Translation, reporting and the service panel as the engine calls them from the start. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    /**
     * The one player id that the engine, the server's token entry and the SDK init all use.
     */
    private static final String IGG = "100000078";
    private CastleClash game;

    /** The start (it initializes the SDK), then the engine's function init for IGG. */
    private void start() throws Exception {
        CastleClash.GameInstance = null; // a new process, whatever ran before in this JVM
        TSHCompactProxyManager.sharedInstance().setTSHCompactProxy(null); // and the panel knows no player yet
        game = GameStart.run();
        EngineCalls.setIggId(IGG);
        // The token entry is keyed by the access key "key18" that is passed to the init below, and
        // it holds this player id, so it has to be in place before the init runs.
        PublisherServer.STATE.put("ums.token.key18", IGG);
        InvokeHelper.onDRARIZOFunctionInit(IGG, "key18");
        // Engine calls made during start are cleared so they cannot satisfy a called() check in
        // the test.
        EngineCalls.clear();
    }

    @After
    public void destroy() {
        // Runs after each test, even after a failure, so the SDK functions end before the next
        // test starts its own.
        InvokeHelper.onDRARIZODestroy();
        CastleClash.GameInstance = null;
    }

    @Test
    public void translateMessageAnswersTheEngineWithTheTranslation() throws Exception {
        start();
        InvokeHelper.translateMessage("42", "Hallo", "en");
        // The answer carries the message id "42" first, then the text that the stub server
        // returned for "en".
        Until.until(() -> called("onGetTranslateResult(42, [en] Hallo)"));
    }

    @Test
    public void onReportingInGameReachesTheServerOnceAndTheEngineHearsEachResult() throws Exception {
        start();
        InvokeHelper.onReportingInGame("3", "100000099", "Bob", "avatar 7", "s12");
        // The first report gets result 0 and true, and the server stores its JSON under a key
        // built from GAME_ID, the reporter IGG and the reported id.
        Until.until(() -> called("onReportResult(0, , true)"));
        assertEquals("{\"type\":\"3\",\"nickname\":\"Bob\",\"content\":\"avatar 7\",\"remark\":\"s12\"}",
                PublisherServer.STATE.get("gpc.report." + GameStart.GAME_ID + "." + IGG + ".100000099"));
        InvokeHelper.onReportingInGame("3", "100000099", "Bob", "avatar 7", "s12");
        // The identical report sent again is answered with result 1 and false.
        Until.until(() -> called("onReportResult(1, , false)"));
    }

    @Test
    public void serviceTicketOpensThePanelAndTheUnreadCountReachesTheEnginesThread() throws Exception {
        // The unread ticket is seeded before start, so the check that runs at sign-in already
        // finds it.
        PublisherServer.STATE.put("tsh.unread." + GameStart.GAME_ID + ":" + IGG, new java.util.HashSet<>(Arrays.asList("t1")));
        CountDownLatch gl = new CountDownLatch(1);
        start();
        // A task parked on the GL thread holds it until the latch opens, so nothing the engine is
        // meant to hear on that thread can be delivered yet.
        game.runOnGLThread(() -> {
            try {
                gl.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // Both engine entry points are called by name and must each start the panel activity.
        for (String open : Arrays.asList("showTSHTicket", "onAccountDeletion")) {
            InvokeHelper.class.getMethod(open).invoke(null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(TSHybridWebViewController.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        }
        long end = System.currentTimeMillis() + 2000;
        // For two seconds the main looper keeps running while the GL thread stays blocked.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // EngineCalls is read directly here, not through called(), which would wait on the blocked
        // GL thread; no red-state call may have arrived yet.
        assertFalse(Arrays.asList(EngineCalls.calls()).toString().contains("onSetTSHRedState"));
        gl.countDown();
        Until.until(() -> called("onSetTSHRedState(true)")); // from the poll at sign-in (the next is 60 s later)
        InvokeHelper.onShowPrimeMemberShip();
        // The prime-membership state is checked right after the call, with only called()'s wait
        // for the GL thread.
        assertTrue(called("onPrimeMemberShipState(false, false)"));
    }

    @Test
    public void gameSnsStartsTheCommunityWithTheGamesIdsOpensItAndItsRedDotReachesTheEngine() throws Exception {
        start();
        android.app.Application app = game.getApplication();
        ServiceController<WeGamersService> service = Robolectric.buildService(WeGamersService.class).create();
        // Robolectric will hand this service's binder to any bindService call for WeGamersService,
        // standing in for the system's binding.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeGamersService.class), service.get().onBind(null));
        InvokeHelper.onGameSNSInit("sdk-18", IGG);
        shadowOf(Looper.getMainLooper()).idle();
        Intent init; // the system's part: the service runs the start the SDK asked for
        // Started services are drained until the SDK's action_init request turns up; others the
        // game may have started are skipped.
        do {
            init = shadowOf(app).getNextStartedService();
        } while (!"action_init".equals(init.getAction()));
        service.get().onStartCommand(init, 0, 1);
        // isInitComplete is private to WegamersSDK, so it is read through reflection while
        // polling.
        java.lang.reflect.Field done = WegamersSDK.class.getDeclaredField("isInitComplete");
        done.setAccessible(true);
        Until.until(() -> { try { return done.getBoolean(WegamersSDK.getInstance()); } catch (Exception e) { throw new AssertionError(e); } });
        InvokeHelper.onGameSNSClick();
        Intent open = shadowOf(game).getNextStartedActivity();
        ActivityController<BrowserWebActivity> browser = Robolectric.buildActivity(BrowserWebActivity.class, open).setup();
        // The page loads in the first child view of the SDK's web layout.
        android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) browser.get()
                .findViewById(com.syvitia.wegamers.sns.sdk.R.id.layout_game_sdk_sub_webview)).getChildAt(0);
        Until.until(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("http"));
        // The community URL has to carry the first argument of onGameSNSInit as its gameid
        // parameter.
        assertEquals("sdk-18", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("gameid"));
        Until.until(() -> called("onGameSNSReddot(false)"));
        // Two mentions are stored for the logged-in user's uin, and the looper clock is then
        // advanced 60 seconds so the next red-dot check runs and sees them.
        PublisherServer.STATE.put("community.mentions." + HttpCore.getLoginModel(app).uin, 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Until.until(() -> called("onGameSNSReddot(true)"));
        // The SDK, the browser activity and the bound service are torn down in turn after the
        // checks.
        WegamersSDK.getInstance().onDestroy();
        browser.pause().stop().destroy();
        service.destroy();
    }

    private static boolean called(String call) {
        try {
            // Waiting for the GL thread first lets calls queued there be recorded before the list
            // is read.
            Cocos2dxActivity.awaitGLThread();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return Arrays.asList(EngineCalls.calls()).contains(call);
    }

}
