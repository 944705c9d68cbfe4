/*
 * Runs the game's account functions as the engine calls them through InvokeHelper, against
 * PublisherServer. start() launches the game, signs a device guest in the first time it runs,
 * hands that IGG id and access key to the engine and SDK, and waits for payment to become ready.
 * closeTheGame() stops the activity and tears the SDK down. Engine callbacks recorded by
 * EngineCalls are read through awaitEngine, which keeps idling the main looper and GL thread, and
 * passportPage plays the passport web page's answer back into the game. Results are checked in
 * engine calls, toasts, started activities and the server's STATE map.
 */
package com.syvitia.castleclash_tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.DRARIZOHelper;
import com.DRARIZOPaymentUtil;
import com.InvokeHelper;
import com.WebViewHelper;
import com.appsflyer.AppsFlyerLib;
import com.gpc.sdk.utils.modules.ModulesManager;
import com.syvitia.android.wegamers.auth.PreferencesUtils;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.IGGThirdPartyAuthorizationProfile;
import com.syvitia.sdk.account.SdkCase;
import com.syvitia.sdk.account.iggpassport.view.IGGPassportWebViewActivity;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagementGuideline;
import com.syvitia.sdk.accountmanagementguideline.IGGAccountManagerGuidelineDefaultCompatProxy;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.EngineCalls;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PublisherServer;

/**
 * The account jobs from the start, the engine calling InvokeHelper: SDK and session, passport scenes,
 * the SSO web jump and the Google account. The engine signs the player in itself (here: the device's
 * guest member at the stand-in) and hands the SDK that IGG id and access key.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private CastleClash game;
    /**
     * Static, so the device login happens only while it is still null, normally in the first test;
     * later tests reuse the same session.
     */
    private static IGGSession player;

    @Before
    public void start() throws Exception {
        CastleClash.GameInstance = null; // each test launches the game's activity afresh (the SDK's state stays)
        game = GameStart.run();
        if (player == null) { // the engine signs its player in
            AtomicReference<IGGSession> login = new AtomicReference<>();
            // The callback only stores the session; SdkCase.await returns it once it is set.
            IGGLogin.sharedInstance().createAndLoginWithDevice((e, session) -> login.set(session));
            player = SdkCase.await(login);
        }
        // The same id and key go to EngineCalls, InvokeHelper and the SDK init, in that order.
        EngineCalls.setIggId(player.getIGGId());
        InvokeHelper.setAccessKey(player.getAccesskey());
        InvokeHelper.onDRARIZOFunctionInit(player.getIGGId(), player.getAccesskey());
        // Waits up to 20 seconds for paymentReady after that init. It ends without failing on
        // timeout, so a slow start shows up only in a later assertion.
        long end = System.currentTimeMillis() + 20000;
        while (!DRARIZOPaymentUtil.paymentReady && System.currentTimeMillis() < end) {
            idle();
        }
        for (int i = 0; i < 10; i++) { // the shop's items come after
            idle();
        }
        // Drops activities started during startup, so getNextStartedActivity in a test sees only
        // what that test caused.
        shadowOf(game).clearNextStartedActivities();
    }

    @After
    public void closeTheGame() {
        new Instrumentation().callActivityOnStop(game); // the player leaves the game
        // Tears the SDK down and clears the instance, so the next start() launches the game anew.
        InvokeHelper.onDRARIZODestroy();
        CastleClash.GameInstance = null;
        // The check-bind and bind calls left their proxy on the SDK's guideline: back to the default for the SDK's tests.
        IGGAccountManagementGuideline.sharedInstance().setCompatProxy(new IGGAccountManagerGuidelineDefaultCompatProxy());
    }

    @Test
    public void theSdkStartsTakesTheSessionTheGameHandsInAndIsTornDown() throws Exception {
        assertTrue(InvokeHelper.checkIGGCompleteState());
        assertTrue(DRARIZOHelper.getDRARIZOInitState());
        assertEquals(player.getIGGId(), DRARIZOHelper.getSession().getIGGId());
        assertEquals(player.getAccesskey(), DRARIZOHelper.getSession().getAccesskey());
        // The game id is expected to reach AppsFlyer as its customer user id, a JSON object
        // holding the id as a string.
        InvokeHelper.setGameId(1030029902);
        assertEquals("{\"g_id\":\"1030029902\"}", AppsFlyerLib.getInstance().customerUserId());
        // setUserDetails stores the IGG id, and GameStart.GAME_ID as the game id, in the wegamers
        // preferences.
        InvokeHelper.setUserDetails(player.getIGGId(), player.getAccesskey());
        assertEquals(player.getIGGId(), PreferencesUtils.getString(game, "wegamers_iggid"));
        assertEquals(GameStart.GAME_ID, PreferencesUtils.getString(game, "wegamers_gameid"));
        // Recorded engine calls are cleared before registerSDKUid(1), whose expected engine
        // callback is onOfflineNotifyReceiverCallBack(7003).
        EngineCalls.clear();
        InvokeHelper.registerSDKUid(1);
        assertTrue(GameStart.called("onOfflineNotifyReceiverCallBack(7003)"));

        // After destroy, the complete state, the module init and the session are all reset.
        InvokeHelper.onDRARIZODestroy();
        assertFalse(InvokeHelper.checkIGGCompleteState());
        assertFalse(ModulesManager.isInited());
        assertNull(DRARIZOHelper.getSession());
        // The engine's app config starts the SDK again.
        InvokeHelper.onIGGCreateAppconfig("x-data", "v3-config");
        // The restart finishes on the main looper, so the looper is idled before the state is
        // checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(InvokeHelper.checkIGGCompleteState());
        assertTrue(DRARIZOHelper.getDRARIZOInitState());
    }

    @Test
    public void aPassportIsBoundOnceAndTheBindingIsChecked() throws Exception {
        // The check-bind answers show the progression: 0 before any binding, 2 when a bind
        // succeeds, then 1 from the check once the passport is bound.
        InvokeHelper.onIGGPassportCheckBind(1, player.getIGGId(), false);
        awaitEngine("onIGGPassporBindResult(0)");
        // A random passport token makes the ums.bind key unique to this run of the test.
        String passport = "passport-" + UUID.randomUUID();
        InvokeHelper.bindIGGPassport(1, "{}");
        passportPage(passport);
        awaitEngine("onIGGPassporBindResult(2)");
        assertEquals(game.getString(R.string.IGGPassportBindSuccess), ShadowToast.getTextOfLatestToast());
        InvokeHelper.onIGGPassportCheckBind(1, player.getIGGId(), true);
        awaitEngine("onIGGPassporBindResult(1)");

        // Another player signed up with a second passport; binding that one here is refused with its message.
        String taken = "passport-" + UUID.randomUUID();
        // A second account is created directly through the SDK with that passport as its
        // igg_account token, so the passport already belongs to another IGG id.
        IGGThirdPartyAuthorizationProfile other = new IGGThirdPartyAuthorizationProfile();
        other.setPlatform("igg_account");
        other.setToken(taken);
        AtomicReference<IGGSession> created = new AtomicReference<>();
        IGGLogin.sharedInstance().createAndLoginWithThirdPartyAuthorization(other, (e, session) -> created.set(session));
        SdkCase.await(created);
        // Cleared so the final check can show that the refused bind sent no onIGGPassporBindResult
        // at all.
        EngineCalls.clear();
        InvokeHelper.bindIGGPassport(1, "{}");
        passportPage(taken);
        // The refusal shows only as a toast, so the loop idles until that exact text appears or 20
        // seconds pass.
        long end = System.currentTimeMillis() + 20000;
        while (!game.getString(R.string.IGGPassportBindFailedIsAlready).equals(ShadowToast.getTextOfLatestToast())
                && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals(game.getString(R.string.IGGPassportBindFailedIsAlready), ShadowToast.getTextOfLatestToast());
        // The server keys a binding as ums.bind.<game id>.igg_account.<passport>, with the owning
        // IGG id as its value. The first passport still belongs to the first player.
        assertEquals(player.getIGGId(), PublisherServer.STATE.get("ums.bind." + GameStart.GAME_ID + ".igg_account." + passport));
        assertFalse(Arrays.toString(EngineCalls.calls()).contains("onIGGPassporBindResult"));

        // After the first player's check-bind the engine signs in as a third player: a passport bound now goes to the third.
        other.setPlatform("googleplay");
        other.setToken("google-" + UUID.randomUUID());
        AtomicReference<IGGSession> third = new AtomicReference<>();
        IGGLogin.sharedInstance().createAndLoginWithThirdPartyAuthorization(other, (e, session) -> third.set(session));
        IGGSession c = SdkCase.await(third);
        // Switches the engine's id, access key and SDK init to the third account the same way
        // start() did for the first.
        EngineCalls.setIggId(c.getIGGId());
        InvokeHelper.setAccessKey(c.getAccesskey());
        InvokeHelper.onDRARIZOFunctionInit(c.getIGGId(), c.getAccesskey());
        String forC = "passport-" + UUID.randomUUID();
        InvokeHelper.bindIGGPassport(1, "{}");
        passportPage(forC);
        awaitEngine("onIGGPassporBindResult(2)");
        assertEquals(c.getIGGId(), PublisherServer.STATE.get("ums.bind." + GameStart.GAME_ID + ".igg_account." + forC));
    }

    @Test
    public void aPassportLogsInOrCreatesItsAccount() throws Exception {
        String passport = "passport-" + UUID.randomUUID();
        // An unknown passport first makes the engine show a tip. onCreatIdByIGGPassport then
        // creates the account and reports the login.
        InvokeHelper.loginByIGGPassport(1);
        passportPage(passport);
        awaitEngine("onIGGPassportShowTip()");
        InvokeHelper.onCreatIdByIGGPassport();
        String created = awaitEngine("onLoginResultByThird(");
        String iggId = (String) PublisherServer.STATE.get("ums.bind." + GameStart.GAME_ID + ".igg_account." + passport);
        // The login arrives as onLoginResultByThird(<iggId>, <key>, 1, ), and the IGG id must be
        // the one the server bound to the passport.
        assertTrue(created, created.startsWith("onLoginResultByThird(" + iggId + ", ") && created.endsWith(", 1, )"));

        EngineCalls.clear();
        InvokeHelper.loginByIGGPassport(1);
        passportPage(passport);
        String login = awaitEngine("onLoginResultByThird(");
        // Splitting on ", " gives the key as the second field; for example,
        // onLoginResultByThird(81, k9, 1, ) gives k9.
        String key = login.split(", ")[1];
        assertEquals("onLoginResultByThird(" + iggId + ", " + key + ", 1, )", login);
        // The server maps ums.token.<key> back to the same IGG id, so the second login reached the
        // account the first one created.
        assertEquals(iggId, PublisherServer.STATE.get("ums.token." + key));
    }

    @Test
    public void theSsoJumpOpensThePageWithTheTokenTheServerIssued() throws Exception {
        WebView web = overlay();
        // opened starts equal to before, so if nothing new loads, the URL check below fails.
        String before = shadowOf(web).getLastLoadedUrl(), opened = before;
        assertTrue(InvokeHelper.openBrowserSkip("http://forum.example/page?signed_key=k1&uid=7"));
        long end = System.currentTimeMillis() + 20000;
        // Waits until the overlay's WebView reports a different last-loaded URL, or 20 seconds
        // pass.
        while ((opened = shadowOf(web).getLastLoadedUrl()) == before && System.currentTimeMillis() < end) {
            idle();
        }
        // The signed_key parameter is replaced by an issued sso_token. For example,
        // page?signed_key=k1&uid=7 becomes page?sso_token=<token>&uid=7.
        String token = Uri.parse(opened).getQueryParameter("sso_token");
        assertEquals("http://forum.example/page?sso_token=" + token + "&uid=7", opened);
        // The server records each issued token as the player's IGG id followed by " GAME".
        assertEquals(player.getIGGId() + " GAME", PublisherServer.STATE.get("gpc.sso." + token));

        // browserToJump gets a token the same way but opens an external ACTION_VIEW intent instead
        // of the overlay.
        InvokeHelper.browserToJump("http://forum.example/page?signed_key=k1&uid=8");
        Intent browser = null;
        end = System.currentTimeMillis() + 20000;
        while ((browser = shadowOf(game).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            idle();
        }
        token = browser.getData().getQueryParameter("sso_token");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(player.getIGGId() + " GAME", PublisherServer.STATE.get("gpc.sso." + token));
    }

    @Test
    public void aBlankPageAddressOpensNothing() throws Exception {
        WebView web = overlay();
        String before = shadowOf(web).getLastLoadedUrl();
        // A whitespace-only address returns false, and an empty one leaves both the overlay and
        // the activity stack untouched.
        assertFalse(InvokeHelper.openBrowserSkip("  "));
        InvokeHelper.browserToJump("");
        idle();
        assertEquals(before, shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void theGoogleAccountPickedAndItsTokenReachTheEngine() throws Exception {
        Method getGmail = InvokeHelper.class.getDeclaredMethod("getGmail", boolean.class); // private: the engine calls it through JNI
        getGmail.setAccessible(true);
        // The flag passed is true. The call starts the account picker for result with
        // REQUEST_CODE_PICK_ACCOUNT.
        getGmail.invoke(null, true);
        ShadowActivity.IntentForResult picker = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(CastleClash.REQUEST_CODE_PICK_ACCOUNT, picker.requestCode);
        // Feeding back RESULT_OK with an account name makes the engine receive
        // GMailAccountName(<name>, 1).
        shadowOf(game).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "player@example.com"));
        assertTrue(GameStart.called("GMailAccountName(player@example.com, 1)"));

        // The account is added to the shadow AccountManager so getToken finds it. An unknown name
        // ends in AccountOpError(BadUsername) instead.
        shadowOf(AccountManager.get(game)).addAccount(new Account("player@example.com", "com.google"));
        InvokeHelper.getToken("player@example.com");
        assertTrue(awaitEngine("GMailToken(").startsWith("GMailToken(ya29."));
        InvokeHelper.getToken("nobody@example.com");
        awaitEngine("AccountOpError(BadUsername)");
    }

    /** Plays the passport page the scene opened: the player signs in as passport, the page hands back its token. */
    private void passportPage(String passport) {
        // The scene must have started IGGPassportWebViewActivity for result. The page is built
        // from that same intent so its result can be fed back.
        ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(IGGPassportWebViewActivity.class.getName(), opened.intent.getComponent().getClassName());
        IGGPassportWebViewActivity page = Robolectric.buildActivity(IGGPassportWebViewActivity.class, opened.intent).create().get();
        WebView web = page.findViewById(com.syvitia.sdk.R.id.wv_auth_content);
        // Passing the passport result URL with code=0 and the token to the WebViewClient stands
        // for the page finishing, and the activity sets its result from it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, IGGURLHelper.getIGGPassportResultURL() + "?code=0&msg=ok&token=" + passport);
        // Delivers the page's result code and intent to the game as the answer to its original
        // request.
        shadowOf(game).receiveResult(opened.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
    }

    /** WebViewHelper's page view (it stays in the container of the activity that first showed it). */
    private static WebView overlay() {
        // Read by reflection from WebViewHelper's static m_webView field.
        return ReflectionHelpers.getStaticField(WebViewHelper.class, "m_webView");
    }

    private static void idle() throws Exception {
        // One round: advances the main looper's clock by 100 ms and runs what is due, waits for
        // the GL thread, then sleeps 10 ms of real time for background threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Cocos2dxActivity.awaitGLThread();
        Thread.sleep(10);
    }

    /** The engine call that starts with prefix, once it came. */
    private static String awaitEngine(String prefix) throws Exception {
        // Polls for up to 20 seconds, idling before each scan. Every recorded call is scanned, so
        // a call recorded before the wait began also matches. On timeout the error lists all
        // recorded calls.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            for (String call : EngineCalls.calls()) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
        }
        throw new AssertionError("no " + prefix + " in " + Arrays.toString(EngineCalls.calls()));
    }
}
