/*
 * Exercises WegamersSDK end to end under Robolectric: initialize, the community browser and its
 * JavaScript bridge, orientation changes, polling for the red dot and notices, shutdown, and
 * AuthActivity's answer to another app. setUp starts PublisherServer, clears its community.*
 * state, builds a game activity, and creates WeGamersService by hand, telling Robolectric to hand
 * its binder to any bindService. Init-listener and red-dot events collect as strings in events, a
 * CopyOnWriteArrayList, so other threads can add to it while the test reads it. waitFor idles the
 * main looper between checks so that posted work runs. tearDown destroys the SDK, every opened
 * browser and the service.
 */
package com.syvitia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.syvitia.android.client.aidl.IRemoteCallback;
import com.syvitia.android.core.model.LoginModel;
import com.syvitia.android.core.model.WeGamersSDKParams;
import com.syvitia.android.service.aidl.IIntentService;
import com.syvitia.android.util.SharedPreferencesUtils;
import com.syvitia.android.wegamers.auth.AuthActivity;
import com.syvitia.android.wegamers.auth.DesUtils;
import com.syvitia.android.wegamers.auth.PreferencesUtils;
import com.syvitia.wegamers.sns.sdk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.server.PublisherServer;

/** The community SDK's jobs, through WegamersSDK and the activities, against the publisher-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CommunitySdkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Every browser built through open is kept here so tearDown can pause, stop and destroy it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Records init completion and the entrance flag as strings; initialize waits for "init", and
     * the first test checks their order.
     */
    private final WegamersSDK.WGSDKInitListener listener = new WegamersSDK.WGSDKInitListener() {
        @Override
        public void onInitComplete() {
            events.add("init");
        }

        @Override
        public void onShowEntrance(boolean isShow) {
            events.add("entrance:" + isShow);
        }
    };
    private Activity game;
    private ServiceController<WeGamersService> service;
    private WegamersSDK sdk;

    @Before
    public void setUp() throws Exception {
        PublisherServer.start();
        // Only community.* keys are removed, so each test starts with no community tokens,
        // mentions or notices while other keys in the shared state stay.
        PublisherServer.STATE.keySet().removeIf(k -> k.startsWith("community."));
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // the system's part: it creates the service and hands its binder to whoever binds
        service = Robolectric.buildService(WeGamersService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WeGamersService.class),
                service.get().onBind(null));
        sdk = WegamersSDK.getInstance();
        sdk.setWGMsgReddotListener(isNew -> events.add("reddot:" + isNew));
    }

    @After
    public void tearDown() {
        // Uses getInstance rather than sdk, because the polling test destroys sdk itself, after
        // which getInstance returns a new object.
        WegamersSDK.getInstance().onDestroy();
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        service.destroy();
    }

    @Test
    public void initializeRefusesBadParamsAndStartsTheServiceWithGoodOnes() throws Exception {
        // Each bad set of params returns its own code: 6004 with none set, 6000 with empty params,
        // and 6001 with only the account id. None of these starts the service or fires a listener
        // event.
        assertEquals(6004, sdk.initialize(game, listener));
        WeGamersSDKParams params = new WeGamersSDKParams();
        sdk.setSdkParams(params);
        assertEquals(6000, sdk.initialize(game, listener));
        params.setGameAccountId("acc-1");
        assertEquals(6001, sdk.initialize(game, listener));
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(events.isEmpty());
        params.setSdkId("sdk-1");

        initialize(params);
        assertEquals(List.of("entrance:true", "init"), events);
        // A good initialize stores the params as Gson JSON under key_params_json.
        assertEquals(new Gson().toJson(params), SharedPreferencesUtils.getStringPreference(app, "key_params_json", null));
    }

    @Test
    public void browserSignsInShowsTheCommunityAndItsNavBarAndJsBridgeAct() throws Exception {
        initialize(params());
        BrowserWebActivity browser = openBrowser();
        WebView web = webView(browser);
        LoginModel login = HttpCore.getLoginModel(app);
        // The first open signs in, and the page URL carries the saved login's access token and the
        // sdk id as gameid.
        Uri page = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("/community/home.html", page.getPath());
        assertEquals(login.accessToken, page.getQueryParameter("accessToken"));
        assertEquals("sdk-1", page.getQueryParameter("gameid"));

        // The home and avatar buttons load fixed community pages on the same host.
        browser.findViewById(R.id.iv_game_sdk_home_btn).performClick();
        assertEquals("http://api.service.example/community/home.html", shadowOf(web).getLastLoadedUrl());
        browser.findViewById(R.id.rl_avatar).performClick();
        assertEquals("http://api.service.example/community/person.html", shadowOf(web).getLastLoadedUrl());

        // The bridge is the object the browser registered on the WebView under the name android.
        BrowserWebActivity.LoadJavaScriptToAndroid js =
                (BrowserWebActivity.LoadJavaScriptToAndroid) shadowOf(web).getJavascriptInterface("android");
        // the community's own page updates the saved login; a page from elsewhere does not
        LoginModel update = HttpCore.getLoginModel(app);
        update.headImgUrl = "http://api.service.example/community/head1.png";
        js.updateUserInfo(new Gson().toJson(update));
        assertEquals(update.headImgUrl, HttpCore.getLoginModel(app).headImgUrl);
        web.loadUrl("http://elsewhere.example/page.html");
        update.accessToken = "forged";
        js.updateUserInfo(new Gson().toJson(update));
        // The head image sent from the foreign page is also ignored, so headImgUrl stays
        // head1.png.
        js.uploadUserHead("http://elsewhere.example/head2.png");
        assertEquals(login.accessToken, HttpCore.getLoginModel(app).accessToken);
        assertEquals("http://api.service.example/community/head1.png", HttpCore.getLoginModel(app).headImgUrl);
        // getUserInfo answers by loading javascript:onUser(...) into the WebView, with JSON that
        // includes the sdk id and the account id from the params.
        js.getUserInfo("onUser");
        waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onUser("));
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"sdkid\":\"sdk-1\",\"accountID\":\"acc-1\""));
        assertTrue(js.copyToClipboard("see you"));
        assertEquals("see you", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        // finishWebActivity ends the browser, and waitFor allows for that to happen after looper
        // work.
        js.finishWebActivity();
        waitFor(browser::isFinishing);

        // the token that login handed out is accepted next time, with no new login
        assertEquals(login.accessToken, Uri.parse(shadowOf(webView(openBrowser())).getLastLoadedUrl())
                .getQueryParameter("accessToken"));
        // a token the server no longer knows leads to a new login
        PublisherServer.STATE.remove("community.token." + login.accessToken);
        // The new token appears both in the page URL and in the saved login.
        String token = Uri.parse(shadowOf(webView(openBrowser())).getLastLoadedUrl()).getQueryParameter("accessToken");
        assertNotEquals(login.accessToken, token);
        assertEquals(token, HttpCore.getLoginModel(app).accessToken);
    }

    @Test
    public void orientationTogglesKeepOneSetOfSessionParametersOnTheDetailPage() throws Exception {
        initialize(params());
        // The browser is opened in landscape. Each click on the screen button is followed by the
        // configuration change the system would deliver, first to portrait and then back.
        RuntimeEnvironment.setQualifiers("+land");
        BrowserWebActivity.startBrowserWebActivity(game, "http://api.service.example/community/n1.html?id=5", null);
        ActivityController<BrowserWebActivity> c = open(shadowOf(game).getNextStartedActivity());
        for (String turned : new String[] {"+port", "+land"}) {
            c.get().findViewById(R.id.iv_game_sdk_screen_btn).performClick();
            RuntimeEnvironment.setQualifiers(turned);
            c.configurationChange(app.getResources().getConfiguration());
        }
        Uri page = Uri.parse(shadowOf(webView(c.get())).getLastLoadedUrl());
        assertEquals("/community/n1.html", page.getPath());
        // After two rotations the detail URL still holds one accessToken and keeps its own id
        // query.
        assertEquals(1, page.getQueryParameters("accessToken").size());
        assertEquals("5", page.getQueryParameter("id"));
    }

    @Test
    public void pollingSetsTheRedDotNoticesPopUpOutsideCombatAndOnDestroyStopsTheService() throws Exception {
        initialize(params());
        BrowserWebActivity browser = openBrowser();
        // the first login starts polling; the first check finds no mentions
        waitFor(() -> events.contains("reddot:false"));
        // Stores three mentions for this login's uin. Idling 60 seconds of main-looper time lets
        // the next poll run and turn the dot on.
        PublisherServer.STATE.put("community.mentions." + HttpCore.getLoginModel(app).uin, 3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitFor(() -> events.contains("reddot:true"));
        assertEquals(View.VISIBLE, browser.findViewById(R.id.img_red_circle).getVisibility());

        List<String> notices = new CopyOnWriteArrayList<>();
        // Registers a remote callback through the service's binder the way a bound client would;
        // only messages containing noticeMsg are kept.
        IIntentService.Stub.asInterface(service.get().onBind(null)).registerRemote(new IRemoteCallback.Stub() {
            @Override
            public void onNoticeMessage(String msgJson) {
                if (msgJson.contains("noticeMsg")) {
                    notices.add(msgJson);
                }
            }

            @Override
            public void onInitComplete() {
            }
        });
        String n1 = "{\"msgId\":\"n1\",\"content\":\"Siege weekend\",\"imgUrl\":\"http://api.service.example/community/n1.png\","
                + "\"targetUrl\":\"http://api.service.example/community/n1.html\"}";
        // One notice is waiting for sdk-1. checkNewNoticeMessage returns 0, and the notice reaches
        // the callback once the service runs action_check_notice.
        PublisherServer.STATE.put("community.notices.sdk-1", "[" + n1 + "]");
        assertEquals(0, sdk.checkNewNoticeMessage());
        startNextServiceCommand("action_check_notice");
        waitFor(() -> notices.size() == 1);
        // Outside combat the notice also opens a dialog showing its content, and the last red-dot
        // event stays true.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Siege weekend", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("reddot:true", events.get(events.size() - 1));
        // Tapping the dialog closes it and opens the browser on the notice's targetUrl.
        dialog.findViewById(R.id.layout).performClick();
        assertFalse(dialog.isShowing());
        Intent notice = shadowOf(game).getNextStartedActivity();
        assertEquals(BrowserWebActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("http://api.service.example/community/n1.html", notice.getStringExtra(BrowserWebActivity.EXTRA_SNS_DETAILS_URL));

        // A second notice, n2, comes while in combat: it still reaches the callback, but no new
        // dialog appears, so the latest dialog is still the first one.
        PublisherServer.STATE.put("community.notices.sdk-1", "[" + n1 + ",{\"msgId\":\"n2\",\"content\":\"Raid\"}]");
        sdk.checkNewNoticeMessage();
        sdk.setInComBat(true);
        startNextServiceCommand("action_check_notice");
        waitFor(() -> notices.size() == 2);
        assertTrue(notices.get(1).contains("Raid"));
        assertSame(dialog, ShadowDialog.getLatestDialog());

        // opening one's own page clears the red dot
        browser.findViewById(R.id.rl_avatar).performClick();
        waitFor(() -> events.get(events.size() - 1).equals("reddot:false"));
        assertEquals(View.GONE, browser.findViewById(R.id.img_red_circle).getVisibility());

        // onDestroy stops WeGamersService, unbinds its one connection and drops the singleton, so
        // getInstance makes a new object.
        sdk.onDestroy();
        assertEquals(new ComponentName(app, WeGamersService.class), shadowOf(app).getNextStoppedService().getComponent());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertNotSame(sdk, WegamersSDK.getInstance());
    }

    @Test
    public void authActivityAnswersTheAskingAppWithAnAuthCodeOrNotSignedIn() throws Exception {
        // The asking app's intent carries RES_IGG_ID, the label that later appears in front of the
        // id.
        Intent ask = new Intent(app, AuthActivity.class).putExtra("RES_IGG_ID", "ID ");
        AuthActivity unsigned = Robolectric.buildActivity(AuthActivity.class, ask).setup().get();
        // With no stored login, AuthActivity finishes at once and broadcasts an answer with
        // ERR_CODE 1 and empty fields.
        assertTrue(unsigned.isFinishing());
        assertEquals(authAnswer(1, "", "", ""), shadowOf(app).getBroadcastIntents().get(0).getDataString());

        // A stored iggid, access key and game id let the activity fetch an auth code and show the
        // id.
        PreferencesUtils.putString(app, "wegamers_iggid", "2001");
        PreferencesUtils.putString(app, "wegamers_accessKey", "key-1");
        PreferencesUtils.putString(app, "wegamers_gameid", "g-7");
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, ask).setup().get();
        // a tap before the server's answer has come does nothing
        auth.findViewById(com.syvitia.android.wegamers.auth.R.id.btn_auth).performClick();
        assertFalse(auth.isFinishing());
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        TextView iggId = auth.findViewById(com.syvitia.android.wegamers.auth.R.id.tv_igg_id);
        // The id label filling in marks the arrival of the server's answer, after which a tap
        // takes effect.
        waitFor(() -> iggId.getText().toString().equals("ID 2001"));
        // This tap broadcasts to the named AuthReceiver component, with ERR_CODE 0 and the code
        // the server stored for g-7:2001.
        auth.findViewById(com.syvitia.android.wegamers.auth.R.id.btn_auth).performClick();
        assertTrue(auth.isFinishing());
        Intent answer = shadowOf(app).getBroadcastIntents().get(1);
        assertEquals(new ComponentName("com.syvitia.android.wegamers", "com.syvitia.android.authlib.AuthReceiver"),
                answer.getComponent());
        String code = (String) PublisherServer.STATE.get("community.auth.g-7:2001");
        assertEquals(authAnswer(0, code, "2001", "g-7"), answer.getDataString());
    }

    /**
     * Builds the expected answer URI from the JSON fields, with the package name set only on
     * success. The JSON is encrypted with DesUtils and appended after the respones path.
     */
    private String authAnswer(int err, String token, String iggId, String gameId) throws Exception {
        JSONObject json = new JSONObject().put("ERR_CODE", err).put("AUTH_TOKEN", token).put("AUTH_USERIGGID", iggId)
                .put("AUTH_GAMEUSERID", iggId).put("AUTH_GAMEID", gameId)
                .put("AUTH_PACKAGENAME", err == 0 ? app.getPackageName() : "");
        return "wegamersauth://igg.android.wegamers/respones/" + new DesUtils("IGG_AUTH_KEY").encrypt(json.toString());
    }

    /**
     * Params that initialize accepts: an account id, an sdk id and a nick name.
     */
    private static WeGamersSDKParams params() {
        WeGamersSDKParams params = new WeGamersSDKParams();
        params.setGameAccountId("acc-1");
        params.setSdkId("sdk-1");
        params.setNickName("Knight");
        return params;
    }

    /** initialize with good params, then what the system does: connect the binding, run the start. */
    private void initialize(WeGamersSDKParams params) {
        sdk.setSdkParams(params);
        // initialize returns 0 for good params. Idling the looper lets the bind complete before
        // the start command is run by hand.
        assertEquals(0, sdk.initialize(game, listener));
        shadowOf(Looper.getMainLooper()).idle();
        startNextServiceCommand("action_init");
        waitFor(() -> events.contains("init"));
    }

    /** Runs the service command that was asked for last (binding records its intent as a start too). */
    private void startNextServiceCommand(String action) {
        Intent start;
        // Started intents are taken in order, and those with other actions are dropped.
        // onStartCommand is then called directly with startId 1.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!action.equals(start.getAction()));
        assertEquals(WeGamersService.class.getName(), start.getComponent().getClassName());
        service.get().onStartCommand(start, 0, 1);
    }

    /** startBrowser, then the activity it asked for, once its page has loaded. */
    private BrowserWebActivity openBrowser() {
        // startBrowser returns 0 and only asks for the activity; the test builds the activity from
        // the recorded intent.
        assertEquals(0, sdk.startBrowser(game));
        return open(shadowOf(game).getNextStartedActivity()).get();
    }

    /** The browser built from the intent asked for, once its page has loaded. */
    private ActivityController<BrowserWebActivity> open(Intent intent) {
        ActivityController<BrowserWebActivity> c = Robolectric.buildActivity(BrowserWebActivity.class, intent).setup();
        opened.add(c);
        // The page counts as loaded once the WebView's last URL starts with http. String.valueOf
        // turns a null URL into "null", so this check never throws.
        waitFor(() -> String.valueOf(shadowOf(webView(c.get())).getLastLoadedUrl()).startsWith("http"));
        return c;
    }

    private static WebView webView(BrowserWebActivity browser) {
        // The WebView is the first child of the sub-webview container rather than a view with its
        // own id.
        return (WebView) ((ViewGroup) browser.findViewById(R.id.layout_game_sdk_sub_webview)).getChildAt(0);
    }

    private static void waitFor(BooleanSupplier condition) {
        // Runs up to 500 rounds of idling the main looper and sleeping 20 ms, about 10 seconds of
        // sleep in all, before failing with timed out.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
