/*
 * Starts the game through GameStart.run, then calls the static InvokeHelper, NavigationBar and web
 * entry points the way the engine would. It checks device ids, hardware and network readings,
 * language choice, voice recording and playback, the web overlay and pay page, store links,
 * shortcut, clipboard and toasts, screen insets and process exit. Each test begins with start(),
 * which first clears the statics a fresh process would not have, and the @After hook clears them
 * again. Asynchronous results go through await, which drives the main looper and the GL thread
 * until an EngineCalls string appears or a view changes.
 */
package com.syvitia.castleclash_tw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DRARIZOHelper;
import com.InvokeHelper;
import com.MemberLoginUtil;
import com.NavigationBar;
import com.WebViewActivity;
import com.WebViewHelper;
import com.google.android.play.core.review.ReviewManager;
import com.syvitia.android.wegamers.auth.PreferencesUtils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.EngineCalls;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The shell's device, language, voice, web and system helpers, called from the start as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest {
    /** Each start (and what runs after) gets the statics of a new process: a second onCreate skips every init, and the overlay's container is kept. */
    @After
    public void newProcess() throws Exception {
        CastleClash.GameInstance = null;
        // m_pLayoutContainer is private and static, so it is reached by reflection, and set takes
        // a null target.
        Field container = WebViewHelper.class.getDeclaredField("m_pLayoutContainer");
        container.setAccessible(true);
        container.set(null, null);
    }

    /**
     * Clears the statics before GameStart.run, because run resets GameInstance but leaves the
     * overlay container an earlier test in the same JVM may have set.
     */
    private CastleClash start() throws Exception {
        newProcess();
        return GameStart.run();
    }

    /**
     * Polls done every 10 ms for up to 10 seconds; each round runs what is queued on the main
     * looper and waits for the GL thread, so callbacks posted from either side can land. The final
     * assertTrue checks done again, so a condition still false at the deadline fails the test
     * instead of returning quietly.
     */
    private static void await(BooleanSupplier done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            Cocos2dxActivity.awaitGLThread();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Counts exact matches, so a callback must be written with its arguments as EngineCalls
     * records it; used where a callback may fire more than once.
     */
    private static long count(String call) {
        return Arrays.stream(EngineCalls.calls()).filter(call::equals).count();
    }

    @Test
    public void deviceFacts() throws Exception {
        CastleClash game = start();
        // ids: the UUID lives on in MemberLoginUtil's file when the preference is gone; the advertising id is kept too
        String uuid = InvokeHelper.getUUID();
        // An empty string is stored instead of removing the key, and getUUID must still return the
        // first id, not the empty value.
        PreferencesUtils.putString(game, "UUID", "");
        assertEquals(uuid, InvokeHelper.getUUID());
        // The advertising id is checked only after MSDKInited() reaches the engine; 36 characters
        // is the length of a hyphenated UUID string.
        await(() -> GameStart.called("MSDKInited()"));
        assertEquals(36, InvokeHelper.advertisingId.length());
        assertEquals(InvokeHelper.advertisingId, MemberLoginUtil.restoreADID(game, false));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("0a:1b:2c:3d:4e:5f");
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf(game.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        // getMacAddressEx joins "adid=" plus the advertising id, the ANDROID_ID setting and the
        // WiFi MAC, separated by commas, in that order.
        assertEquals("adid=" + InvokeHelper.advertisingId + ",a1b2c3d4,0a:1b:2c:3d:4e:5f", InvokeHelper.getMacAddressEx());
        assertEquals("192.168.1.23", InvokeHelper.getMacIp());
        // versions, memory (3 GB free RAM no longer overflows), operator, WiFi, storage
        ShadowBuild.setVersionRelease("13.1.2");
        // "13.1.2" becomes 13100200: 13 fills the millions, 1 the hundred-thousands and 2 the
        // hundreds.
        assertEquals(13100200, InvokeHelper.getMobileVersionInt());
        ActivityManager.MemoryInfo mem = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3,221,225,472, above Integer.MAX_VALUE (2,147,483,647), so getCurrentMemory
        // is expected to clamp instead of wrapping to a negative int.
        mem.availMem = 3L << 30;
        shadowOf(game.getSystemService(ActivityManager.class)).setMemoryInfo(mem);
        assertEquals(Integer.MAX_VALUE, InvokeHelper.getCurrentMemory());
        new File(ShadowEnvironment.addExternalDir("sdcard"), "Android/obb/" + game.getPackageName()).mkdirs(); // the device's OBB folder
        // 1 << 20 blocks in all, with 1 << 19 (524,288) free and available, so the expected space
        // is 524,288 times ShadowStatFs.BLOCK_SIZE.
        ShadowStatFs.registerStats(game.getObbDir(), 1 << 20, 1 << 19, 1 << 19);
        assertEquals((1L << 19) * ShadowStatFs.BLOCK_SIZE, InvokeHelper.getDeviceMemory());
        shadowOf(game.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Carrier TW");
        shadowOf(game.getSystemService(TelephonyManager.class)).setNetworkOperator("46692");
        assertEquals("Carrier TW/46692", InvokeHelper.getOperatorName() + "/" + InvokeHelper.getOperatorCode());
        ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
        // Only the active network's type decides the result: the same CONNECTED info with
        // TYPE_MOBILE makes it false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(InvokeHelper.getWIFIState());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(InvokeHelper.getWIFIState());
        // Both writable paths end with the separator, so a file name can be appended directly.
        assertEquals(game.getFilesDir() + File.separator, InvokeHelper.GetSDWritablePath());
        assertEquals(game.getObbDir() + File.separator, InvokeHelper.GetObbWritePath());
        // apps, files, MD5
        assertTrue(InvokeHelper.AppIsInstalled(game.getPackageName()));
        assertFalse(InvokeHelper.AppIsInstalled("no.such.app"));
        File saved = new File(game.getFilesDir(), "res.pak");
        // A one-byte file makes the path exist; its ".missing" sibling gives the negative case.
        Files.write(saved.toPath(), new byte[] {1});
        assertTrue(InvokeHelper.fileExists(saved.getPath()));
        assertFalse(InvokeHelper.fileExists(saved.getPath() + ".missing"));
        // Expects the lowercase 32-digit hex form of the digest.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", InvokeHelper.MD5("abc"));
    }

    @Test
    public void language() throws Exception {
        start();
        // With no saved choice the language is "en" and langNum is 2.
        assertEquals("en", InvokeHelper.getSysLanguage());
        assertEquals(2, InvokeHelper.langNum);
        // setLanguage(3) saves the choice; 3 reads back as "fr".
        InvokeHelper.setLanguage(3);
        InvokeHelper.langNum = 2; // a later start: the saved choice must set langNum again
        assertEquals("fr", InvokeHelper.getSysLanguage());
        assertEquals(3, InvokeHelper.langNum);
        // the language header is redacted in this build: no multi-language headers go to the SDK
        assertFalse(InvokeHelper.IsMultidexLanguage());
        // The map is empty, matching IsMultidexLanguage returning false.
        assertTrue(DRARIZOHelper.getMultidexMap().isEmpty());
    }

    @Test
    public void voice() throws Exception {
        CastleClash game = start();
        InvokeHelper.checkVoicePermission();
        // Only RECORD_AUDIO is requested, read from the last request the shadow activity saw.
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        // Time of the recording start, so the sleep below can top the elapsed time up to 1.5
        // seconds however long the await took.
        long start = System.currentTimeMillis();
        InvokeHelper.StartRecordVoice();
        Files.write(new File(game.getFilesDir(), "audiorecord.3gp").toPath(), new byte[] {1, 2, 3, 4, 5}); // what the microphone wrote
        // Waits for the first PassVolume(0), so EndRecordVoice runs while recording is active.
        await(() -> count("PassVolume(0)") > 0);
        Thread.sleep(Math.max(0, start + 1500 - System.currentTimeMillis())); // the player speaks for 1.5 seconds
        InvokeHelper.EndRecordVoice(42);
        // The five bytes of audiorecord.3gp arrive with length 5 and duration 1: more than 1.5 s
        // but less than 2 s has passed, which gives 1.
        await(() -> GameStart.called("SendVoiceData(byte[5], 5, 1)")); // the engine hears the length in whole seconds

        File voice = new File(game.getFilesDir(), "voice.3gp");
        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it; here that is a 100 ms clip with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getPath()), new ShadowMediaPlayer.MediaInfo(100, 0));
        // The length argument 2 cuts {7, 8, 9} to the {7, 8} written to voice.3gp.
        InvokeHelper.PlayVoice(new byte[] {7, 8, 9}, 2);
        assertArrayEquals(new byte[] {7, 8}, Files.readAllBytes(voice.toPath()));
        // 200 ms of looper time passes the 100 ms clip's end, so completion fires and the engine
        // gets one PlayVoiceEndCallback().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> count("PlayVoiceEndCallback()") == 1);
        // Plays the same file by path; its end raises the count to 2.
        InvokeHelper.PlayLocalVoiceFile(voice.getPath());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        await(() -> count("PlayVoiceEndCallback()") == 2);
    }

    @Test
    public void webOverlay() throws Exception {
        CastleClash game = start();
        WebView web = game.findViewById(R.id.webview);
        // The "&amp;" in the URL is turned into "&" before loading.
        InvokeHelper.dealToBrowser(true, "https://help.example/faq?a=1&amp;b=2");
        await(() -> "https://help.example/faq?a=1&b=2".equals(shadowOf(web).getLastLoadedUrl()));
        View back = game.findViewById(R.id.btnBack);
        assertTrue(web.isShown() && game.findViewById(R.id.btnExit).isShown());
        // Back stays INVISIBLE while the page has no history.
        assertEquals(View.INVISIBLE, back.getVisibility());
        WebViewClient client = shadowOf(web).getWebViewClient();
        shadowOf(web).setCanGoBack(true);
        // Once the page has history, a finished page makes the back button VISIBLE.
        client.onPageFinished(web, "https://help.example/faq/2");
        assertEquals(View.VISIBLE, back.getVisibility());
        // The back key is consumed and goes back once; the back button makes the second goBack.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        back.performClick();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        // Exit hides the overlay and sends WebColosed() to the engine.
        game.findViewById(R.id.btnExit).performClick();
        assertFalse(web.isShown());
        await(() -> count("WebColosed()") == 1);
        // the account-change page ends on result.html: its user id and token go to the engine
        InvokeHelper.dealToBrowser(true, "https://help.example/change");
        await(web::isShown);
        // The client captured earlier handles this page too, so the overlay's WebView is reused;
        // user_id 77 and access_token tok reach the engine as onLoginResultByThird(77, tok, 2, ).
        client.onPageFinished(web, "https://help.example/result.html?lang=en&user_id=77&access_token=tok");
        await(() -> count("WebColosed()") == 2);
        assertTrue(GameStart.called("onLoginResultByThird(77, tok, 2, )"));
        assertFalse(web.isShown());
        // a result.html with no account change just closes the overlay
        InvokeHelper.dealToBrowser(true, "https://help.example/change");
        await(web::isShown);
        client.onPageFinished(web, "https://help.example/result.html?lang=en&user_id=77");
        await(() -> count("WebColosed()") == 3);
        assertFalse(web.isShown());
    }

    @Test
    public void webViewActivityOpensItsPayPage() throws Exception {
        CastleClash game = start();
        WebViewActivity pay = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(game, WebViewActivity.class).putExtra("urlPath", "https://pay.example/order?id=5")).setup().get();
        WebView web = pay.findViewById(R.id.webview);
        assertEquals("https://pay.example/order?id=5", shadowOf(web).getLastLoadedUrl());
        String wallet = "http://store.example/store/apps/details?id=com.appcoins.wallet";
        // The wallet store link is not loaded in the view: the client returns true and passes the
        // URL to an activity started for result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, wallet));
        assertEquals(wallet, shadowOf(pay).getNextStartedActivityForResult().intent.getDataString());
        // Exit finishes the activity.
        pay.findViewById(R.id.btnExit).performClick();
        assertTrue(pay.isFinishing());
    }

    @Test
    public void storePages() throws Exception {
        CastleClash game = start();
        InvokeHelper.browserToGoogleMarket("market://details?id=com.example.other");
        Intent market = shadowOf(game).getNextStartedActivity();
        // The market link opens in the com.android.vending package, and the URL is passed
        // unchanged as the intent data.
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("market://details?id=com.example.other", market.getDataString());
        // launches is a running counter, so the check compares with the value read before the
        // call.
        int launches = ReviewManager.launches();
        InvokeHelper.goRatingInApp();
        assertEquals(launches + 1, ReviewManager.launches());
    }

    @Test
    public void shortcutClipboardAndPopup() throws Exception {
        CastleClash game = start();
        InvokeHelper.createShortcut();
        // The first pinned shortcut opens CastleClash.
        assertEquals(CastleClash.class.getName(), game.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());
        InvokeHelper.copyToClipboard("code 123");
        assertEquals("code 123", game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        // This fixed confirmation toast appears at once with no looper idle, unlike the popup
        // below.
        assertEquals("内容已复制到剪贴板", ShadowToast.getTextOfLatestToast());
        InvokeHelper.showPopupMessage("Saved");
        // showPopupMessage posts its toast to the main looper, so it appears only after idling,
        // centered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
    }

    @Test
    public void screenOffsetAndNavigationBar() throws Exception {
        CastleClash game = start();
        // a landscape notch on the left: the window hands its insets to the decor view
        WindowInsets insets = new WindowInsets.Builder().setDisplayCutout(new DisplayCutout(Insets.of(44, 0, 0, 0), new Rect(0, 500, 44, 600), null, null, null)).build();
        // The decor view returns the insets unchanged, and the left inset of 44 reaches the engine
        // as SetScreenOffset(44, 0).
        assertEquals(insets, game.getWindow().getDecorView().dispatchApplyWindowInsets(insets));
        await(() -> GameStart.called("SetScreenOffset(44, 0)"));
        // mainkeys "0" reports a navigation bar, which is then hidden and made translucent; "1"
        // reports none.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        assertTrue(NavigationBar.checkDeviceHasNavigationBar(game, "onResume"));
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0);
        ShadowSystemProperties.override("qemu.hw.mainkeys", "1");
        assertFalse(NavigationBar.checkDeviceHasNavigationBar(game, "onResume"));
    }

    @Test
    public void exitGame() throws Exception {
        start();
        InvokeHelper.ExitGame();
        // The kill is asynchronous, so the test waits for the shadow process to record its own pid
        // as killed.
        await(() -> ShadowProcess.wasKilled(Process.myPid()));
    }
}
