/*
 * Drives the service panel under Robolectric. Each test starts PublisherServer, builds a host
 * activity, installs a TSHCompactProxy for a fixed player, and opens the panel through
 * IGGTSHybrid, IGGTSHybridDialog or TSHybridWebViewController.start. The shadow WebView fetches
 * nothing, so loadPage makes the HTTP request itself and calls the client's finish or error
 * callback. bridge returns the interface registered as TSHybrid, so tests can call it as the page
 * would. told steps the main looper and collects the scripts evaluated back into the page.
 * tearDown resets the shared instance and the notification listener.
 */
package com.syvitia.tsh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.account.ssotoken.IGGSSOTokenCompatProxy;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.IGGRepayment;
import com.syvitia.tsh.base.IGGTSHybridDialog;
import com.syvitia.tsh.bean.IGGTSHybirdNotificationConfig;
import com.syvitia.tsh.bean.TSHType;
import com.syvitia.tsh.compact.TSHCompactProxy;
import com.syvitia.tsh.compact.TSHCompactProxyManager;
import com.syvitia.tsh.ui.TSHybridJavaScriptHandler;
import com.syvitia.tsh.ui.TSHybridWebViewController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.PublisherServer;
import tsh.support.util.EventBus;
import upload.UploadListener;
import upload.UploadTask;
import upload.image.UploadImageTask;
import upload.image.model.ImageItem;

/** The service panel's jobs, through IGGTSHybrid, its hosts and the page's bridge, against the publisher-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TshPanelTest {
    /**
     * The game id appears in the page URL path and in the STATE keys the server reads.
     */
    private static final String GAME = "1051029902";
    private static final String IGG_ID = "100000123";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same instance from sharedInstance is used by every test, hence the cleanup in tearDown.
     */
    private final IGGTSHybrid tsh = IGGTSHybrid.Companion.sharedInstance();
    private Activity game;

    /** The game's side of the panel: the signed-in player, with the SSO token token (null: the token request fails). */
    private static TSHCompactProxy player(String token, String family) {
        // The token request completes synchronously. When token is null it reports error 1001 and
        // passes the null on. family selects the page's host, as the GAMES_HUB test shows.
        return new TSHCompactProxy() {
            public String getIGGID() { return IGG_ID; }
            public String getGameId() { return GAME; }
            public void getSSOTokenForWeb(IGGSSOTokenCompatProxy.IGGGetWebSSOTokenListener l) {
                l.onComplete(token == null ? IGGException.exception("1001", "") : IGGException.noneException(), token);
            }
            public String getFamily() { return family; }
        };
    }

    @Before
    public void setUp() throws Exception {
        PublisherServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The default player has token sso-1 and family IGG; tests swap the proxy when they need
        // another.
        tsh.setTSHCompactProxy(player("sso-1", "IGG"));
    }

    @After
    public void tearDown() {
        // destroy and clearing the proxy keep a panel or player from carrying into the next test.
        // The EventBus listener lives on its companion, so it is removed explicitly.
        tsh.destroy();
        tsh.setTSHCompactProxy(null);
        EventBus.Companion.removeListener(EventBus.notificationAction);
    }

    @Test
    public void panelOpensOnTheSessionsPageAndShowsItsErrorViewWhenThePageFails() throws Exception {
        tsh.showPanel(game);
        Activity panel = openedPanel();
        WebView page = panel.findViewById(R.id.wv_tsh);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://goto.vendor.example/game/service/" + GAME + "?mobile=1&login=1&sso_token=sso-1&"));
        // method is empty for the default panel. is_payable is 0 because no repayment is
        // registered, and the repayment test shows 1 once one is.
        assertTrue(url, url.contains("&method=&") && url.endsWith("&is_payable=0"));
        assertEquals("1", shadowOf(page).getLastAdditionalHttpHeaders().get("X-IGG-TICKET-HYBRID"));
        // A 200 response makes the client show the page and keep the error view hidden.
        assertEquals(200, loadPage(page));
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.rl_load_error).getVisibility());

        // the token request fails: the page refuses the sign-in and the panel shows its error view, whose button reloads
        tsh.setTSHCompactProxy(player(null, "IGG"));
        panel.findViewById(R.id.bt_reload).performClick();
        // sso_token=null is the null token written as text. The 401 reaches the client as
        // onReceivedError through loadPage.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("sso_token=null"));
        assertEquals(401, loadPage(page));
        assertEquals(View.GONE, page.getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.rl_load_error).getVisibility());
    }

    @Test
    public void deviceModelWithSpacesAndAmpersandReachesThePageWhole() {
        // Unencoded, the spaces and ampersand would split the model into extra parameters, so
        // parsing the URL must return it whole.
        ShadowBuild.setModel("Pixel 8 Pro & 5G");
        tsh.showPanel(game);
        Uri url = Uri.parse(shadowOf((WebView) openedPanel().findViewById(R.id.wv_tsh)).getLastLoadedUrl());
        assertEquals("Pixel 8 Pro & 5G", url.getQueryParameter("dev_ver"));
        assertNotNull(url.getQueryParameter("is_payable"));
    }

    @Test
    public void dialogHostOpensTheSamePageAndClosesFromThePage() throws Exception {
        // The dialog host takes the panel type directly; REPAYMENT appears as method=repayment in
        // the same URL scheme.
        IGGTSHybridDialog.Companion.sharedInstance().showPanel(game, TSHType.REPAYMENT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.wv_tsh);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://goto.vendor.example/game/service/" + GAME + "?mobile=1&login=1&sso_token=sso-1&"));
        assertTrue(url, url.contains("&method=repayment&"));
        assertEquals(200, loadPage(page));

        // In the dialog host, back-to-list closes the dialog after a posted step and drops the
        // notification listener. The activity host instead answers with goBack().
        bridge(page).backToTicketList();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(EventBus.Companion.getListeners().containsKey(EventBus.notificationAction));
    }

    @Test
    public void pageBridgeSetsTheHeaderQueriesRepaysAndClosesWithTheResultsSentBack() throws Exception {
        DRARIZO.sharedInstance().setApplication(app);
        DRARIZO.sharedInstance().setGameId(GAME);
        // The item list the server returns for this game's android items. Registering a repayment
        // then turns is_payable to 1.
        PublisherServer.STATE.put("pay.items." + GAME + ".android", "[{\"id\":101,\"product_id\":\"gem_1\"},{\"id\":102,\"product_id\":\"gem_2\"}]");
        tsh.registerRepayment(new IGGRepayment());
        tsh.showPanel(game);
        Activity panel = openedPanel();
        WebView page = panel.findViewById(R.id.wv_tsh);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&is_payable=1"));
        assertEquals(200, loadPage(page));
        TSHybridJavaScriptHandler bridge = bridge(page);
        bridge.setTitle("My tickets");
        bridge.setHeaderBackgroundColor("#0055aa");
        ShadowLooper.idleMainLooper();
        assertEquals("My tickets", ((TextView) panel.findViewById(R.id.tv_title)).getText().toString());
        // The colour string #0055aa is parsed with full alpha, giving 0xff0055aa.
        assertEquals(0xff0055aa, ((ColorDrawable) panel.findViewById(R.id.rl_header).getBackground()).getColor());

        // queryProducts answers through an onQueried(json) call. The wrapper is stripped to parse
        // the argument, and each item's product_id is reported as id, with the server ids dropped.
        String queried = last(told(page, bridge::queryProducts, "onQueried"));
        JSONObject products = new JSONObject(queried.substring("onQueried(".length(), queried.length() - 1));
        assertEquals("[{\"id\":\"gem_1\"},{\"id\":\"gem_2\"}]", products.getJSONArray("products").toString());
        assertTrue(products.getBoolean("success"));

        // Repaying gem_2 first tells the page purchasing with code 0, then failed with code
        // 120302. told waits for the failed call and returns both in order.
        assertEquals(List.of("onTransactionPurchasePurchasing({\"code\":\"0\",\"item\":{\"id\":\"gem_2\"}})",
                "onTransactionPurchaseFailed({\"code\":\"120302\",\"item\":{\"id\":\"gem_2\"}})"),
                told(page, () -> bridge.repay("gem_2", "1"), "onTransactionPurchaseFailed"));

        // On the activity host, back-to-list only tells the page goBack(). close clears the chat
        // list and finishes the panel, and no cookie is expected to remain for the page host.
        bridge.backToTicketList();
        assertEquals("goBack()", shadowOf(page).getLastEvaluatedJavascript());
        bridge.close();
        assertEquals("clearChatList()", shadowOf(page).getLastEvaluatedJavascript());
        assertTrue(panel.isFinishing());
        assertNull(CookieManager.getInstance().getCookie("https://goto.vendor.example/"));
    }

    @Test
    public void startAndNewIntentOpenThePageOfTheirTypeOnThePortalForGamesHub() {
        tsh.setTSHCompactProxy(player("sso-2", "GAMES_HUB"));
        // The GAMES_HUB family switches the page to the portal host, and LIST maps to method=list.
        TSHybridWebViewController.Companion.start(game, null, null, null, TSHType.LIST, null);
        ActivityController<TSHybridWebViewController> panel = panelController();
        WebView page = panel.get().findViewById(R.id.wv_tsh);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://goto.portal.example/game/service/" + GAME));
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&method=list&"));

        // the open panel (singleTop) started again, on a ticket
        TSHybridWebViewController.Companion.start(game, null, null, null, TSHType.TICKET_DETAIL, "q7");
        // The second start reaches the already open activity through newIntent, and the same
        // WebView loads the detail page with the question id.
        panel.newIntent(shadowOf(game).getNextStartedActivity());
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("&method=detail&l=&question_id=q7&"));
    }

    @Test
    public void unreadCountReachesTheCallbackAndANewReplyMakesTheOpenPageConfirmIt() throws Exception {
        Set<String> unread = Collections.newSetFromMap(new ConcurrentHashMap<>());
        unread.add("q1");
        unread.add("q2");
        // Two unread question ids; the callback is expected to receive their count, 2.
        PublisherServer.STATE.put("tsh.unread." + GAME + ":" + IGG_ID, unread);
        AtomicInteger count = new AtomicInteger(-1);
        // count starts at -1, so the poll cannot pass before the callback has run.
        tsh.setUnreadMessageCountCallback(count::set);
        await(() -> count.get() == 2);

        tsh.showPanel(game);
        WebView page = openedPanel().findViewById(R.id.wv_tsh);
        // With the panel open, the reply for q1 is handed to the page as a javascript: URL calling
        // confirmNewReply, and no system notification is posted.
        tsh.didReceiveRemoteNotifications(app, Map.of("question_id", "q1", "title", "Reply", "body", "We answered"), icons());
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:confirmNewReply('q1')", shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void newReplyWithThePanelClosedIsANotificationThatOpensTheTicket() {
        tsh.didReceiveRemoteNotifications(app, Map.of("question_id", "q3", "title", "Reply", "body", "We answered"), icons());
        // A payload without question_id posts nothing, so only the first notification remains.
        tsh.didReceiveRemoteNotifications(app, Map.of("title", "not the panel's"), icons());
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("We answered", shadowOf(shown.get(0)).getContentText().toString());
        // The notification's PendingIntent opens the panel activity with the question id under
        // TICKET_DETAIL_ID_KEY.
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(TSHybridWebViewController.class.getName(), open.getComponent().getClassName());
        assertEquals("q3", open.getStringExtra(TSHybridWebViewController.TICKET_DETAIL_ID_KEY));
    }

    @Test
    public void pickedImageUploadsWithProgressAndResultToldToThePage() throws Exception {
        tsh.showPanel(game);
        Activity panel = openedPanel();
        WebView page = panel.findViewById(R.id.wv_tsh);
        assertEquals(200, loadPage(page));
        // A 40000-byte file of repeating letters named .png; only the name's extension shows in
        // the uploaded URL.
        File image = image("shot.png", 40000);

        bridge(page).chooseImage();
        // chooseImage's start of the content picker is posted, so the looper is idled before
        // reading the started activity.
        ShadowLooper.idleMainLooper();
        Intent pick = shadowOf(panel).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returning the picked file starts the upload. told gathers the start, progress and done
        // calls up to onImageUploaded.
        List<String> told = told(page, () -> shadowOf(panel).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image))), "onImageUploaded");
        String done = last(told);
        assertTrue(done, done.matches("onImageUploaded\\('\\w+', \"https://cs-ticket.vendor.example/upload/img/\\w{32}\\.png\"\\)"));
        assertTrue(told.get(0).startsWith("onImageUploadStart("));
        // The upload produces at least six calls, and the one before the last reports 100.0
        // progress.
        assertTrue(told.toString(), told.size() >= 6 && told.get(told.size() - 2).endsWith(", 100.0)"));
        String md5 = done.substring(done.lastIndexOf('/') + 1, done.lastIndexOf('.'));
        // The 32-character name in the URL is the key the server filed the whole 40000 bytes
        // under.
        assertEquals(40000, ((String) PublisherServer.STATE.get("tsh.image." + md5)).length());
    }

    @Test
    public void uploadWithoutAPageSessionFailsAndTheTaskIsNoLongerUploading() throws Exception {
        File image = image("note.jpg", 100);
        List<Object> heard = Collections.synchronizedList(new ArrayList<>());
        // Built directly with no panel open, so there is no page session and the server answers
        // 401.
        UploadImageTask task = new UploadImageTask(app, new ImageItem("content://picked/1", image.getPath(),
                "https://cs-ticket.vendor.example/upload/addTshImg", image.getName()), new UploadListener() {
            public void onStart(UploadTask t, float p) { heard.add(t.isUploading()); }
            public void onProgress(UploadTask t, float p) { }
            public void onFinished(UploadTask t, String url) { heard.add(url); }
            public void onFailure(UploadTask t, Exception e) { heard.add(e); }
        });
        task.start();
        // Waits for the start flag and then either a URL or an exception; here the second entry is
        // the failure.
        await(() -> heard.size() == 2);
        assertEquals(Boolean.TRUE, heard.get(0));
        assertTrue(String.valueOf(heard.get(1)), String.valueOf(heard.get(1)).contains("HTTP 401"));
        // After the failure the uploading flag is cleared, though it was true at start.
        assertFalse(task.isUploading());
    }

    private Activity openedPanel() {
        return panelController().get();
    }

    private ActivityController<TSHybridWebViewController> panelController() {
        // Takes the start that the host activity recorded and runs the panel through setup, which
        // takes it from onCreate to resumed.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(TSHybridWebViewController.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(TSHybridWebViewController.class, intent).setup();
    }

    private static TSHybridJavaScriptHandler bridge(WebView page) {
        // The panel registers its bridge under the name TSHybrid, and the shadow keeps it so tests
        // can call it directly.
        return (TSHybridJavaScriptHandler) shadowOf(page).getJavascriptInterface("TSHybrid");
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static IGGTSHybirdNotificationConfig icons() {
        IGGTSHybirdNotificationConfig config = new IGGTSHybirdNotificationConfig();
        config.setSmallIcon(R.drawable.tsh_icon_back);
        config.setLargeIcon(R.drawable.tsh_icon_back_to_game);
        return config;
    }

    private File image(String name, int size) throws Exception {
        File file = new File(app.getFilesDir(), name);
        try (FileWriter out = new FileWriter(file)) {
            for (int i = 0; i < size; i++) {
                // Writes the letters A to Z in turn, one byte each, so the file is exactly size
                // bytes long.
                out.write('A' + i % 26);
            }
        }
        return file;
    }

    /** Plays the WebView's engine: fetches the page it was told to load and tells its client how that went. */
    private static int loadPage(WebView page) throws Exception {
        ShadowWebView web = shadowOf(page);
        // Fetches the recorded URL with the recorded extra headers, so the server sees what the
        // WebView would have sent.
        HttpURLConnection c = (HttpURLConnection) new URL(web.getLastLoadedUrl()).openConnection();
        web.getLastAdditionalHttpHeaders().forEach(c::setRequestProperty);
        int status = c.getResponseCode();
        // After redirects the connection's URL is the final one, which is used for the cookie and
        // the client callbacks.
        String url = c.getURL().toString();
        if (status == 200) {
            CookieManager.getInstance().setCookie(url, c.getHeaderField("Set-Cookie"));
            web.getWebViewClient().onPageFinished(page, url);
        } else {
            // Any non-200 status is reported as a main-frame authentication error described as
            // HTTP plus the status, which makes the panel show its error view.
            web.getWebViewClient().onReceivedError(page, new WebResourceRequest() {
                public Uri getUrl() { return Uri.parse(url); }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return false; }
                public String getMethod() { return "GET"; }
                public Map<String, String> getRequestHeaders() { return web.getLastAdditionalHttpHeaders(); }
            }, new WebResourceError() {
                public int getErrorCode() { return android.webkit.WebViewClient.ERROR_AUTHENTICATION; }
                public CharSequence getDescription() { return "HTTP " + status; }
            });
        }
        return status;
    }

    /** The page's functions that the app called, in order, from action on until the function named last. */
    private static List<String> told(WebView page, Runnable action, String last) throws InterruptedException {
        List<String> scripts = new ArrayList<>();
        // The script evaluated before action is remembered, so a last script that is unchanged is
        // not counted as new.
        String before = shadowOf(page).getLastEvaluatedJavascript();
        action.run();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        for (String script = shadowOf(page).getLastEvaluatedJavascript(); ; script = shadowOf(page).getLastEvaluatedJavascript()) {
            // Only a script that differs from the latest one recorded counts. Since only the last
            // script is visible, two identical calls in a row are seen as one.
            if (script != null && !script.equals(scripts.isEmpty() ? before : last(scripts))) {
                scripts.add(script);
            }
            // Stops once the newest script calls the named function. For example, waiting on
            // onImageUploaded returns everything from the start call on.
            if (!scripts.isEmpty() && last(scripts).startsWith(last + "(")) {
                return scripts;
            }
            // Fails after 10 seconds, listing what arrived, rather than looping forever.
            assertTrue("the page was told " + scripts, System.currentTimeMillis() < end);
            // Runs posted tasks one at a time so each evaluated script is seen before the next one
            // replaces it. When the looper is idle, it sleeps so background threads can post more.
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
        }
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    /**
     * Polls every 10 ms for up to 10 seconds without stepping the main looper, for results set on
     * other threads.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
