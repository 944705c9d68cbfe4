/*
 * Runs the compliance functions as the engine calls them through InvokeHelper: agreement and
 * consent dialogs, age and EU protocol checks at login, the COPPA page, the privacy options form
 * and the notification permission. Each test begins with start(locale), which resets the locale,
 * game instance, SDK object, stored consents and AppsFlyer and Firebase consent before launching
 * the game. end() drains pending main-looper work and undoes that state and the started flags. The
 * helpers poll: engine() for a recorded engine call, stored() for a key in PublisherServer.STATE,
 * and login() for the push-registration broadcast. acceptInEu chains an EU start, the agreement
 * check and a signed analytics consent, and several tests build on it.
 */
package com.syvitia.castleclash_tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.DRARIZOHelper;
import com.SDKManager;
import com.af.AFEventManager;
import com.ads.Admob.AdsAdmobController;
import com.InvokeHelper;
import com.syvitia.sdk.push.IGGBasePushNotification;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;

import org.cocos2dx.lib.EngineCalls;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import stubs.server.PublisherServer;

/** Agreements, consent, age and permission prompts, called from the start as the engine calls them. */
@RunWith(RobolectricTestRunner.class)
public class ComplianceJobsTest {
    /**
     * Default locale captured when the test instance is made, and restored in end() after start()
     * has changed it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void end() throws Exception {
        for (int i = 0; i < 30; i++) { // what is still on its way (push registrations) ends in this test
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Locale.setDefault(locale);
        CastleClash.GameInstance = null;
        // Clears the SDK object so the next start() initializes it again.
        DRARIZOHelper.mDRARIZO = null;
        DRARIZOHelper.setRequestCheckEUSigningState(false); // no agreement check at the next start's SDK init
        // AppsFlyer (started here without a dev key), ads and their UMP check start again on the next call, as in a new process
        Field af = AFEventManager.class.getDeclaredField("appsflyerEnable"), ads = SDKManager.class.getDeclaredField("adsStarted"),
                admob = AdsAdmobController.class.getDeclaredField("m_IsInit");
        for (Field f : new Field[] {af, ads, admob}) {
            f.setAccessible(true);
            // adsStarted is an instance field of the object SDKManager.getInstance() returns; the
            // other two fields are static, hence the null target for them.
            f.set(f == ads ? SDKManager.getInstance() : null, false);
        }
    }

    /**
     * The start in a country (as a new process: no game instance, no SDK yet); it initializes the SDK.
     */
    private static CastleClash start(Locale where) throws Exception {
        Locale.setDefault(where);
        CastleClash.GameInstance = null;
        DRARIZOHelper.mDRARIZO = null;
        // Drops consent entries an earlier test stored, so this start sees a device that has
        // chosen nothing.
        PublisherServer.STATE.keySet().removeIf(k -> k.startsWith("gpc.consent."));
        AppsFlyerLib.getInstance().setConsentData(AppsFlyerConsent.forGDPRUser(false, false)); // nothing chosen yet
        // Firebase analytics storage starts denied, so a granted value later can only come from
        // the consent flow.
        FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).setConsent(Map.of(ConsentType.ANALYTICS_STORAGE, ConsentStatus.DENIED));
        CastleClash game = GameStart.run();
        return game;
    }

    /** A player signed in: the stand-in knows the token; the engine hands it on. */
    private static String login() throws Exception {
        // The IGG id is "8" plus the first 8 characters of a random UUID, and the token is "tok-"
        // plus that id; for example, 8a1b2c3d4 and tok-8a1b2c3d4. The ums.token entry is the same
        // token-to-id mapping the server keeps for tokens it issues.
        String iggId = "8" + UUID.randomUUID().toString().substring(0, 8), token = "tok-" + iggId;
        PublisherServer.STATE.put("ums.token." + token, iggId);
        InvokeHelper.onDRARIZOFunctionInit(iggId, token);
        // The login ends with the push registration (its state broadcast), which must not outlive the test.
        long end = System.currentTimeMillis() + 20000;
        while (shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .noneMatch(i -> IGGBasePushNotification.IGG_PUSH_SERVICE_STATE_ACTION.equals(i.getAction()))) {
            // Fails the test after 20 seconds instead of leaving the loop silently.
            assertTrue("no push registration", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return iggId;
    }

    /** Waits (running the main looper and the GL thread) for an engine call starting with prefix. */
    private static String engine(String prefix) throws Exception {
        // Unlike the waits that advance the clock, each round here runs only what is already due,
        // then scans every recorded call before sleeping 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            org.cocos2dx.lib.Cocos2dxActivity.awaitGLThread();
            for (String call : EngineCalls.calls()) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + Arrays.toString(EngineCalls.calls()));
    }

    /**
     * Consent id passed to agreementDialogSignClick and echoed back in the engine's agreement
     * calls.
     */
    private static final String ANALYTICS = "GOOGLE_ANALYTICS_SDK";

    private static boolean firebaseConsent() {
        // True only for GRANTED; the DENIED status that start() sets gives false.
        return FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).consent(ConsentType.ANALYTICS_STORAGE) == ConsentStatus.GRANTED;
    }

    /** Waits for the stand-in to hold a key starting with prefix. */
    private static void stored(String prefix) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // Matches by prefix, because the full key holds parts the test does not know in advance.
        while (PublisherServer.STATE.keySet().stream().noneMatch(k -> k.startsWith(prefix))) {
            assertTrue("nothing stored as " + prefix, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** In the EU, the dialog shown and the analytics consent accepted on this device. */
    private static void acceptInEu() throws Exception {
        start(Locale.GERMANY);
        // The agreement check must finish before the sign click. The double dot in the awaited
        // prefix leaves its middle part empty, matching a consent stored before any login.
        InvokeHelper.checkAgreementsPendingSigningState();
        engine("SetAgreementSigningStatus(");
        InvokeHelper.agreementDialogSignClick(ANALYTICS, "");
        stored("gpc.consent." + GameStart.GAME_ID + "..");
    }

    @Test
    public void checkAgreementsPendingSigningStateInTheEuShowsTheConsentDialog() throws Exception {
        start(Locale.GERMANY);
        InvokeHelper.checkAgreementsPendingSigningState();
        String call = engine("SetAgreementSigningStatus(");
        // In the EU the first two fields are 1, 1 with empty accepted and refused lists. After
        // acceptance they become 0, 1, and outside the EU the later tests expect 0, 3.
        assertTrue(call, call.startsWith("SetAgreementSigningStatus(1, 1, [], [], Refuse all, Accept all, Confirm, More, Analytics+Privacy Policy+http://"));
    }

    @Test
    public void agreementDialogSignClickAcceptsOnTheDeviceAndGrantsTheConsentChosen() throws Exception {
        acceptInEu();
        assertTrue(firebaseConsent());
        AppsFlyerConsent af = AppsFlyerLib.getInstance().consent();
        assertTrue(af.isUserSubjectToGDPR() && af.hasConsentForDataUsage());
        EngineCalls.clear();
        InvokeHelper.checkAgreementsPendingSigningState();
        // After acceptance the same check returns 0 first and lists ANALYTICS as accepted.
        assertTrue(engine("SetAgreementSigningStatus(").startsWith("SetAgreementSigningStatus(0, 1, [" + ANALYTICS + "], [], "));
    }

    @Test
    public void agreementDialogSignClickOtherStartsAppsFlyerOutsideGdpr() throws Exception {
        start(Locale.US);
        // Outside the EU the other sign click grants Firebase consent and leaves AppsFlyer consent
        // not subject to GDPR.
        InvokeHelper.agreementDialogSignClickOther();
        assertTrue(firebaseConsent());
        assertTrue(!AppsFlyerLib.getInstance().consent().isUserSubjectToGDPR());
    }

    @Test
    public void signAfterLoginSignsWhatTheDeviceAccepted() throws Exception {
        acceptInEu();
        String iggId = login();
        InvokeHelper.signAfterLogin();
        // The server records the signing under policies.signed.<game id>.<iggId>.
        stored("policies.signed." + GameStart.GAME_ID + "." + iggId);
    }

    @Test
    public void restoreAssignedAgreementsShowsTheSettingsWithTheConsentsHeld() throws Exception {
        acceptInEu();
        InvokeHelper.restoreAssignedAgreements();
        String call = engine("SetIsShowAgreementDialogEU(");
        // The settings call lists the consents already held, here ANALYTICS, together with the
        // dialog labels.
        assertTrue(call, call.startsWith("SetIsShowAgreementDialogEU(1, [" + ANALYTICS + "], [], Accept all, Confirm, Analytics+"));
        assertTrue(call, call.endsWith(", Privacy settings)"));
    }

    @Test
    public void agreementDialogUpdateUserConsentWithdrawsTheConsent() throws Exception {
        acceptInEu();
        // An empty first argument with ANALYTICS second is echoed as [] and [ANALYTICS], and both
        // Firebase and AppsFlyer consent are withdrawn.
        InvokeHelper.agreementDialogUpdateUserConsent("", ANALYTICS);
        assertEquals("AgreementDialogUpdateUserConsentCallBack([], [" + ANALYTICS + "])", engine("AgreementDialogUpdateUserConsentCallBack("));
        assertTrue(!firebaseConsent());
        assertTrue(!AppsFlyerLib.getInstance().consent().hasConsentForDataUsage());
    }

    @Test
    public void setCheckAsapStateAsksTheAgeAtLoginAndOnShowGuardianVerificationShowsThePage() throws Exception {
        CastleClash game = start(Locale.US);
        InvokeHelper.checkAgreementsPendingSigningState();
        // The agreement check is awaited before the flag is set, so the login below runs after it.
        engine("SetAgreementSigningStatus(0, 3, ");
        InvokeHelper.setCheckAsapState(true);
        String iggId = login();
        // Without an adult record on the server, the second field is false. It turns true once
        // realname.adult is set and the panel is dismissed.
        assertEquals("onGuardianVerificationResult(true, false, false)", engine("onGuardianVerificationResult("));
        InvokeHelper.onShowGuardianVerification();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog panel = ShadowDialog.getLatestDialog();
        // The panel's content view holds the WebView as its first child, and its last URL must
        // contain /guardian/page.
        assertTrue(shadowOf((WebView) ((ViewGroup) panel.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl().contains("/guardian/page"));
        PublisherServer.STATE.put("realname.adult." + GameStart.GAME_ID + "." + iggId, true);
        // Cleared so engine() finds the result sent on dismissal and not the earlier one, since it
        // scans every recorded call.
        EngineCalls.clear();
        panel.dismiss();
        assertEquals("onGuardianVerificationResult(true, true, false)", engine("onGuardianVerificationResult("));
    }

    @Test
    public void setCheckEUProtocolStateReportsThePendingAgreementsAtLogin() throws Exception {
        start(Locale.US);
        InvokeHelper.checkAgreementsPendingSigningState();
        engine("SetAgreementSigningStatus(0, 3, ");
        InvokeHelper.setCheckEUProtocolState(true);
        login();
        // Both fields are expected true at login once the EU protocol check is on.
        assertEquals("onEUProtocolResult(true, true)", engine("onEUProtocolResult("));
    }

    @Test
    public void checkCOPPAStatusOpensThePageForAMinorInTheGamesBrowser() throws Exception {
        start(Locale.US);
        InvokeHelper.checkAgreementsPendingSigningState();
        String iggId = login();
        InvokeHelper.checkCOPPAStatus();
        // The page comes with a COPPA token; the game's browser asks its own (GAME) token for it.
        long end = System.currentTimeMillis() + 20000;
        // Waits for the server to hold the game browser's token, recorded as "<iggId> GAME". The
        // COPPA token, recorded as "<iggId> COPPA", must then be there as well.
        while (!PublisherServer.STATE.containsValue(iggId + " GAME")) {
            assertTrue("not opened", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(PublisherServer.STATE.containsValue(iggId + " COPPA"));
    }

    @Test
    public void checkIsPrivacyOptionsRequiredWhereConsentAppliesEvenOnceAnsweredAndShowPrivacyOptionsShowsTheForm() throws Exception {
        start(Locale.GERMANY);
        assertTrue(InvokeHelper.checkIsPrivacyOptionsRequired()); // consent applies in the EU
        shadowOf(Looper.getMainLooper()).idle(); // consent required in the EU: its form shows and is answered
        assertTrue(InvokeHelper.checkIsPrivacyOptionsRequired()); // so the player can open the form again
        InvokeHelper.showPrivacyOptions(); // consent applies here: the form shows, answered, and ads stay allowed
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(InvokeHelper.checkIsPrivacyOptionsRequired());
    }

    @Test
    public void onRequestPostNotificationsPermissionShowsTheGamesDialog() throws Exception {
        start(Locale.US);
        login();
        InvokeHelper.onRequestPostNotificationsPermission();
        String dialog = engine("onShowRequestPermissionDialog(");
        // The engine is asked to show its own dialog, titled Notifications, with Not now and Allow
        // as its buttons.
        assertTrue(dialog, dialog.startsWith("onShowRequestPermissionDialog(Notifications, ") && dialog.endsWith(", Not now, Allow)"));
    }

    @Test
    public void setRequestPostNotificationsPermissionStateAsksTheSystemAndTheResultComesBack() throws Exception {
        // The player granted what the start asks for (else its request stays open and Android refuses a second).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        CastleClash game = start(Locale.US);
        login();
        // The permission is not granted at the start, so the system request below is not skipped.
        assertTrue(!InvokeHelper.hasPostNotificationsPermission());
        InvokeHelper.onRequestPostNotificationsPermission();
        engine("onShowRequestPermissionDialog(");
        InvokeHelper.setRequestPostNotificationsPermissionState(true);
        // The last permission request the game made to the system must name POST_NOTIFICATIONS
        // first.
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        // The shadow grant comes before the result callback, so hasPostNotificationsPermission
        // sees the grant when the result is handled.
        shadowOf(game).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(InvokeHelper.hasPostNotificationsPermission());
        // The granted result is confirmed by the onPermissionGranted entry logged under the
        // DRARIZOOhterFuntion tag.
        assertTrue(ShadowLog.getLogsForTag("DRARIZOOhterFuntion").stream().anyMatch(l -> l.msg.contains("onPermissionGranted")));
    }
}
