package com.syvitia.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.syvitia.sdk.DRARIZO;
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

import java.util.function.Supplier;

import stubs.server.PublisherServer;

/** The SDK push module against the Firebase stand-ins and the publisher-server stand-in (run under the stub-server lock). */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private static final String GAME = "1051039901";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Launcher> front;

    /** The game's launcher activity, as the game's manifest would name it. */
    public static class Launcher extends Activity {
    }

    @Before
    public void setUp() throws Exception {
        PublisherServer.start();
        DRARIZO sdk = DRARIZO.sharedInstance();
        sdk.setApplication(app);
        sdk.setGameId(GAME);
        sdk.setSecretKey("push-secret-7");
        IGGBaseApplication.onApplicationCreate(app);
        ComponentName launcher = new ComponentName(app, Launcher.class);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, main);
    }

    @After
    public void tearDown() {
        if (front != null) {
            front.pause().stop();
        }
    }

    @Test
    public void messageInFrontIsShownOpensTheLauncherAndIsMarkedRead() throws Exception {
        front = Robolectric.buildActivity(Launcher.class).setup();
        deliver("q-77", "Your troops are ready", null);

        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("Your troops are ready", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(com.syvitia.castleclash_tw.R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        // Android 12+ refuses a PendingIntent (targetSdk 31+) that names no mutability.
        assertTrue(shown.contentIntent.isImmutable());
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opened.getComponent());
        assertEquals("q-77", opened.getStringExtra("messageId"));
        assertEquals("5", await(() -> PublisherServer.STATE.get("push.message." + GAME + ".q-77")));
    }

    @Test
    public void messageInBackgroundIsMarkedDeliveredAndCrmOrCustomMessagesAreNotShown() throws Exception {
        deliver("q-1", "Shield ends soon", null);
        assertEquals("2", await(() -> PublisherServer.STATE.get("push.message." + GAME + ".q-1")));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(nm).size());

        nm.cancelAll();
        deliver("q-2", "Ticket answered", "{\"ticket\":1}");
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

    /** Delivers a data message as Play services do: to the manifest's MESSAGING_EVENT service. */
    private void deliver(String id, String msg, String crm) throws Exception {
        Intent delivery = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName())
                .putExtra("from", "sender-1").putExtra("msg", msg).putExtra("m_qid", id);
        if (crm != null) {
            delivery.putExtra("m_crm", crm);
        }
        String name = app.getPackageManager().resolveService(delivery, 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), delivery).create().startCommand(0, 1);
    }

    /** Runs the main looper (where results are posted) until the value is there. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("no answer", value.get());
        return value.get();
    }
}
