/*
 * Tests the push module end to end under Robolectric. setUp clears the DRARIZO and
 * IGGFCMPushNotification singletons by reflection, starts the test server, sets the game id and
 * secret key, runs IGGBaseApplication's create hook, and registers Launcher as the MAIN/LAUNCHER
 * activity. Tests initialize push for a player id and poll IGGPushNotificationProfile and the
 * server key push.device.<game>.<id> until the registration shows up. They then drive a token
 * refresh, a game change, a refused registration and message delivery through
 * PushMessagingService. tearDown stops any activity brought to the front, clears the singletons
 * again and drops IGGSession.currentSession, so no state carries over to the next test.
 */
package com.syvitia.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.syvitia.castleclash_tw.PushMessagingService;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant.IGGLoginType;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.util.backgroundcheck.IGGBaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import stubs.server.PublisherServer;

/** The SDK push module against the Firebase stand-ins and the publisher-server stand-in (run under the stub-server lock). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String GAME = "1051039901";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only the foreground test sets this; tearDown pauses and stops it so the app is no longer in
     * front.
     */
    private ActivityController<Launcher> front;

    /** The game's launcher activity, as the game's manifest would name it. */
    public static class Launcher extends Activity {
    }

    @Before
    public void setUp() throws Exception {
        // Has to run before sharedInstance below, so that the new SDK instance is the one that
        // receives the application, the game id and the key.
        fresh();
        PublisherServer.start();
        DRARIZO sdk = DRARIZO.sharedInstance();
        sdk.setApplication(app);
        sdk.setGameId(GAME);
        sdk.setSecretKey("push-secret-7");
        // Calls the hook on the test application, as an app's onCreate would.
        IGGBaseApplication.onApplicationCreate(app);
        // Registering Launcher with a MAIN/LAUNCHER filter lets getLaunchIntentForPackage resolve
        // to it, which the foreground test compares against.
        ComponentName launcher = new ComponentName(app, Launcher.class);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
    }

    @After
    public void tearDown() throws Exception {
        if (front != null) {
            front.pause().stop();
        }
        fresh();
        IGGSession.currentSession = null;
    }

    /** No SDK or push singleton yet, as in a new process (the push one observes the SDK's values). */
    private static void fresh() throws Exception {
        // Both classes must keep their singleton in a static field named "instance"; setting it to
        // null forces a new instance on the next sharedInstance call.
        for (Class<?> c : new Class<?>[] {DRARIZO.class, IGGFCMPushNotification.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @Test
    public void initializeRegistersTheTokenAndKeepsTheProfileUninitializeUnregisters() throws Exception {
        // The library token is read before initialize, and the registration id is later expected
        // to equal it.
        String token = FirebaseInstanceId.getInstance().getToken();
        IGGFCMPushNotification.sharedInstance().initialize("7001");
        IGGPushNotificationProfile profile = new IGGPushNotificationProfile(app);
        // await stops at the first non-null value, so false is mapped to null to keep polling.
        await(() -> token.equals(profile.currentRegId()) ? true : null);
        assertEquals("7001", profile.currentIGGId());
        assertEquals(GAME, profile.currentGameId());
        assertEquals(token, PublisherServer.STATE.get(device(GAME, "7001")));

        IGGFCMPushNotification.sharedInstance().uninitialize();
        // After uninitialize, the profile's registration id becomes empty and the server drops the
        // device entry.
        await(() -> profile.currentRegId().isEmpty() ? true : null);
        assertNull(PublisherServer.STATE.get(device(GAME, "7001")));
    }

    @Test
    public void aChangedTokenReRegisters() throws Exception {
        // Gives a current session for the same player id that initialize uses.
        IGGSession.quickCreate(IGGLoginType.GUEST, "7002", "key-7002", false, "", "", "");
        IGGFCMPushNotification.sharedInstance().initialize("7002");
        IGGPushNotificationProfile profile = new IGGPushNotificationProfile(app);
        String old = FirebaseInstanceId.getInstance().getToken();
        await(() -> old.equals(profile.currentRegId()) ? true : null);

        // refreshToken asks for a service to be started, and start() then runs that service with
        // the recorded intent.
        FirebaseInstanceId.getInstance().refreshToken(app);
        start(shadowOf(app).getNextStartedService());
        String now = FirebaseInstanceId.getInstance().getToken();
        await(() -> now.equals(profile.currentRegId()) ? true : null);
        assertEquals(now, PublisherServer.STATE.get(device(GAME, "7002")));
    }

    @Test
    public void aNewGameIdReRegistersTheSessionsPlayerThere() throws Exception {
        IGGSession.quickCreate(IGGLoginType.GUEST, "7003", "key-7003", false, "", "", "");
        IGGFCMPushNotification.sharedInstance().initialize("7003");
        IGGPushNotificationProfile profile = new IGGPushNotificationProfile(app);
        await(() -> profile.currentGameId().equals(GAME) ? true : null);

        // Changing the game id on the SDK singleton is enough: the session's player gets
        // registered again under the new game's key, with the same registration id.
        DRARIZO.sharedInstance().setGameId("1051039902");
        await(() -> profile.currentGameId().equals("1051039902") ? true : null);
        assertEquals(profile.currentRegId(), PublisherServer.STATE.get(device("1051039902", "7003")));
    }

    @Test
    public void aRefusedRegistrationKeepsNoProfileAndBroadcastsTheFailure() throws Exception {
        // An empty player id is refused. The only sign of this is a broadcast on
        // IGG_PUSH_SERVICE_STATE_ACTION, which the test finds among the app's recorded broadcasts.
        IGGFCMPushNotification.sharedInstance().initialize("");
        Intent state = await(() -> shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> IGGBasePushNotification.IGG_PUSH_SERVICE_STATE_ACTION.equals(i.getAction())).findFirst().orElse(null));
        assertEquals(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE.PUSH_SERVICE_INIT_FAIL,
                state.getIntExtra(IGGBasePushNotification.IGG_PUSH_SERVICE_STATE_EXTRA_KEY, 0));
        assertEquals("", new IGGPushNotificationProfile(app).currentRegId());
    }

    private static String device(String game, String iggId) {
        return "push.device." + game + "." + iggId;
    }

    @Test
    public void messageInFrontIsShownOpensTheLauncherAndIsMarkedRead() throws Exception {
        // Building Launcher through setup brings it to resumed, which puts the app in front for
        // the delivery.
        front = Robolectric.buildActivity(Launcher.class).setup();
        deliver("q-77", "Your troops are ready", null);

        // The notification is expected under id 0.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Your troops are ready", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(com.syvitia.castleclash_tw.R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        // Android 12+ refuses a PendingIntent (targetSdk 31+) that names no mutability.
        assertTrue(shown.contentIntent.isImmutable());
        // Sending the content intent must open the launcher activity with the message id in the
        // "messageId" extra.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opened.getComponent());
        assertEquals("q-77", opened.getStringExtra("messageId"));
        // The server's record for the message is updated asynchronously, so it is polled until it
        // holds "5".
        assertEquals("5", await(() -> PublisherServer.STATE.get("push.message." + GAME + ".q-77")));
    }

    @Test
    public void messageInBackgroundIsMarkedDeliveredAndCrmOrCustomMessagesAreNotShown() throws Exception {
        // With no activity in front, the server record becomes "2" and a single notification is
        // posted.
        deliver("q-1", "Shield ends soon", null);
        assertEquals("2", await(() -> PublisherServer.STATE.get("push.message." + GAME + ".q-1")));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());

        // Clears the notifications so the count below covers only the next two deliveries.
        nm.cancelAll();
        deliver("q-2", "Ticket answered", "{\"ticket\":1}");
        // Setting the custom-handle flag suppresses the notification even for a message without an
        // m_crm extra.
        new IGGPushNotificationProfile(app).setCustomHandleMessageFlag(true);
        deliver("q-3", "Game shows this itself", null);
        assertEquals(0, shadowOf(nm).size());
        // Both still reach the message center.
        long sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "action.IGGNotification_message_rceiver".equals(i.getAction())
                        && ("q-2".equals(i.getStringExtra("m_qid")) || "q-3".equals(i.getStringExtra("m_qid"))))
                .count();
        assertEquals(2, sent);
    }

    /** Delivers a data message as Play services do to a MESSAGING_EVENT service: here the SDK's. */
    private void deliver(String id, String msg, String crm) throws Exception {
        // The extras mirror a data message: from, msg, m_qid and, when given, m_crm. The package
        // is set to the app, so the intent targets the app's own service.
        Intent delivery = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("from", "sender-1").putExtra("msg", msg).putExtra("m_qid", id);
        if (crm != null) {
            delivery.putExtra("m_crm", crm);
        }
        // create and then startCommand run the service's lifecycle in step, handing it the
        // delivery intent.
        Robolectric.buildService(PushMessagingService.class, delivery).create().startCommand(0, 1);
    }

    /** Plays the system: starts the service that the manifest names for the intent, with it. */
    private void start(Intent intent) throws Exception {
        // resolveService finds the service the manifest declares for the intent. The class is then
        // loaded by that name and checked to be a Service before it is run.
        String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().startCommand(0, 1);
    }

    /** Runs the main looper (where results are posted) until the value is there. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // Same timing as the payment tests' await: a 30-second deadline, the looper idled on every
        // pass and 5 ms sleeps, failing with "no answer" when the value never shows up.
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", value.get());
        return value.get();
    }
}
