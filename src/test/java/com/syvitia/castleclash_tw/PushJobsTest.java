/*
 * Robolectric tests that drive push registration, scheduled pushes and notification taps through
 * the engine's InvokeHelper calls and the game activity, then check the stub PublisherServer's
 * state and the shadow AlarmManager, JobScheduler and NotificationManager. Each test runs after
 * start(), which clears static state left by earlier tests in this JVM and then launches the game.
 * The helpers split the delivery path: alarms() finds a receiver's pending alarms, fire() sends
 * one and runs the main looper, and runGcmJob() runs the work GCMIntentService was handed and
 * returns the one notification it posts. Asynchronous steps are awaited with Until.until, which
 * idles the main looper while it polls.
 */
package com.syvitia.castleclash_tw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.JobIntentService;

import com.InvokeHelper;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welroVan.AdFirebaseTracker;
import com.google.firebase.messaging.FirebaseMessaging;
import com.evvedor.CCFCMPushNotification;
import com.jalnelin.GCMIntentService;

import org.cocos2dx.lib.EngineCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import stubs.server.PublisherServer;

/** Push and notification jobs from the start (run under the stub-server lock). */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /**
     * The Robolectric application that every test shares; the content resolver, preferences and
     * system services that the assertions read all come from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The game activity that start() launches fresh for each test; some tests call its
     * RegisterGCM, onNewIntent and onResume directly instead of going through InvokeHelper.
     */
    private CastleClash game;

    @Before
    public void start() throws Exception {
        CastleClash.GameInstance = null; // a new process: no game nor job queue from an earlier test
        // JobIntentService keeps a static map of work enqueuers; clearing it through reflection
        // keeps an enqueuer built in an earlier test from being reused in this one.
        Field queues = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        queues.setAccessible(true);
        ((java.util.Map<?, ?>) queues.get(null)).clear();
        // The push handler is held in a static "instance" field; setting it to null stops this
        // test from reaching an object created by an earlier test.
        Field push = CCFCMPushNotification.class.getDeclaredField("instance");
        push.setAccessible(true);
        push.set(null, null);
        EngineCalls.setIggId(""); // the engine knows no player until it registers one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a16d0e7c9b2f4e10"); // a device has one
        // The launch comes last, so the game starts against the state that was reset above.
        game = GameStart.run();
    }

    @Test
    public void registerGCMRegistersTheFcmTokenForThePlayerAndUnRegisterGCMDropsIt() throws Exception {
        // The token is read from FirebaseMessaging up front so the server entry can be compared
        // with the exact value the app registers.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The server key joins GAME_ID and the player id passed to RegisterGCM, so "7016" yields a
        // key ending in ".7016".
        String device = "push.device." + GameStart.GAME_ID + ".7016";
        InvokeHelper.RegisterGCM("7016");
        // Registration runs asynchronously, so the wait needs both conditions: the server holds
        // the token and the helper reports that it is registered.
        Until.until(() -> token.equals(PublisherServer.STATE.get(device)) && InvokeHelper.IsRegisterGCM());
        InvokeHelper.UnRegisterGCM();
        Until.until(() -> !PublisherServer.STATE.containsKey(device));
        assertFalse(InvokeHelper.IsRegisterGCM());

        // The player signs in again and out right after: no registration comes after the sign-out.
        InvokeHelper.RegisterGCM("7016");
        Until.until(InvokeHelper::IsRegisterGCM);
        InvokeHelper.UnRegisterGCM();
        // In the second round no event can be awaited, so the loop just runs the looper for two
        // seconds, giving a late registration time to arrive before the key is checked again.
        long end = System.currentTimeMillis() + 2000;
        Until.until(() -> System.currentTimeMillis() > end);
        assertFalse(PublisherServer.STATE.containsKey(device));
        assertFalse(InvokeHelper.IsRegisterGCM());
    }

    @Test
    public void castleClashRegisterGCMRegistersTheDevicesGcmIdForThePlayerAndUnRegisterGCMDropsIt() throws Exception {
        // A GCM id from an earlier install: the build's GCM sender id is redacted, so no new one can be had.
        app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().putString("regId", "gcm:earlier-16").apply();
        // A different player id, 7017, gives a server key that cannot collide with the one used by
        // the InvokeHelper test.
        String device = "push.device." + GameStart.GAME_ID + ".7017";
        game.RegisterGCM("7017");
        Until.until(() -> "gcm:earlier-16".equals(PublisherServer.STATE.get(device)));
        game.UnRegisterGCM();
        Until.until(() -> !PublisherServer.STATE.containsKey(device));
    }

    @Test
    public void pushMessageShowsAtOnceAndCheckPushOnlineStateReschedulesOneAlarmThatShows() throws Exception {
        InvokeHelper.RegisterGCM("7016");
        // The number passed here is the notification id that text() looks up. The assertion
        // follows at once, with no waiting, because this push is shown immediately.
        InvokeHelper.pushMessage("Troops ready", 4);
        assertEquals("Troops ready", text(4));

        // The call is made twice with the same text and id, but exactly one alarm is expected
        // below, so the second call must replace the first alarm instead of adding another.
        InvokeHelper.checkPushOnlineState("Come back", 5);
        InvokeHelper.checkPushOnlineState("Come back", 5);
        List<ScheduledAlarm> alarms = alarms("com.evvedor.CCNativeFCMPuchMessage");
        assertEquals(1, alarms.size());
        // Firing runs the receiver, which posts notification 5; its tap intent has to carry the
        // same 5 as "channel". Because the default is 0, a missing extra fails the check.
        fire(alarms.get(0));
        assertEquals("Come back", text(5));
        assertEquals(5, shadowOf(notification(5).contentIntent).getSavedIntent().getIntExtra("channel", 0));
    }

    @Test
    public void nextDayAlarmSetAtStartShowsAnOfflineNoticeWhoseTapReopensTheGameForThePushPlayer() throws Exception {
        InvokeHelper.RegisterGCM("7016");
        Until.until(InvokeHelper::IsRegisterGCM);
        // Once registration is done, exactly one next-day alarm aimed at GCMBroadcastReceiver is
        // expected.
        List<ScheduledAlarm> alarms = alarms("com.jalnelin.GCMBroadcastReceiver");
        assertEquals(1, alarms.size());
        // fire() returns the alarm's intent with its count added, and runGcmJob hands that same
        // intent to GCMIntentService as its work, as the receiver would.
        Intent fired = fire(alarms.get(0));
        Notification shown = runGcmJob(fired);
        // The offline text varies, so the pattern accepts any text that contains one of these
        // words.
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT).matches(".*(misses|waiting|rewards).*"));

        // Sending the tap's PendingIntent and idling the looper lets the activity start land, so
        // getNextStartedActivity can see it.
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent reopened = shadowOf(app).getNextStartedActivity();
        assertEquals(CastleClash.class.getName(), reopened.getComponent().getClassName());
        game.onNewIntent(reopened); // singleTask: the running game gets the tap's intent
        game.onResume();
        // The engine reports uid 1, yet the expected callback names 7016, the player the push was
        // registered for.
        InvokeHelper.registerSDKUid(1);
        assertTrue(GameStart.called("onOfflineNotifyReceiverCallBack(7016)"));
    }

    @Test
    public void gcmMessageReachesGCMIntentServiceWhichShowsItWithItsQid() throws Exception {
        // The intent names only the package, not a component, so the broadcast reaches whatever
        // receiver this package declares for the RECEIVE action.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("msg", "Castle attacked").putExtra("m_qid", "q42");
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver has only enqueued the job; runGcmJob runs it with the same intent, so the
        // notification's text and qid come from these extras.
        Notification shown = runGcmJob(message);
        assertEquals("Castle attacked", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("q42", open.getStringExtra("qid"));
        assertEquals(5, open.getIntExtra("status", 0));
    }

    @Test
    public void fcmServicePanelMessageToTheShellsServiceReachesThePanelWhichNotifiesIt() throws Exception {
        Intent delivery = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender-1")
                .putExtra("question_id", "q9").putExtra("title", "Support").putExtra("body", "We answered");
        // The handler of MESSAGING_EVENT is looked up in the manifest and loaded by name, so the
        // test follows whatever service the package declares.
        String service = app.getPackageManager().resolveService(delivery.setPackage(app.getPackageName()), 0).serviceInfo.name;
        startService(Class.forName(service).asSubclass(Service.class), delivery); // as Play services deliver it
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id of this notification is not known here, so the wait searches every posted
        // notification for the body text.
        Until.until(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(
                n -> "We answered".equals(n.extras.getString(Notification.EXTRA_TEXT))));
    }

    @Test
    public void aNewFcmTokenIsSavedForAppsFlyerAndTheFirebaseTracker() throws Exception {
        InvokeHelper.checkIsPrivacyOptionsRequired(); // the engine's first ad call starts the tracker; this one queues no ad load to outlive the test
        startService(com.evvedor.CCFCMInstanceIDService.class,
                new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-16"));
        // The NEW_TOKEN delivery is handled asynchronously; the AppsFlyer uninstall token is
        // polled until it holds the new value.
        Until.until(() -> "tok-16".equals(AppsFlyerLib.getInstance().uninstallToken()));
        // The saved token is read back from the Firestore path m_user_credential / device id /
        // instance-id collection / fcm_config, field "token".
        Object saved = FirebaseFirestore.getInstance().collection("m_user_credential").document(AdFirebaseTracker.getDeviceID())
                .collection(FirebaseInstanceId.getInstance().getId()).document("fcm_config").get().getResult().getData().get("token");
        assertEquals("tok-16", saved);
    }

    /** Plays JobScheduler: GCMIntentService's job was enqueued; its work is the intent the receiver handed on. */
    private Notification runGcmJob(Intent work) throws Exception {
        JobScheduler js = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A pending job with id 1001 for GCMIntentService shows the receiver really enqueued the
        // work before the test runs it.
        assertEquals(GCMIntentService.class.getName(), js.getPendingJob(1001).getService().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification count is taken before the work runs so that exactly one new
        // notification can be demanded afterwards.
        int before = shadowOf(nm).size();
        // onHandleWork is protected in JobIntentService, so reflection is used to call it on a
        // service built by Robolectric.setupService.
        Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        handle.invoke(Robolectric.setupService(GCMIntentService.class), work);
        assertEquals(before + 1, shadowOf(nm).size());
        // The new notification is taken at index "before", which relies on the shadow listing
        // notifications in the order they were posted.
        return shadowOf(nm).getAllNotifications().get(before);
    }

    private List<ScheduledAlarm> alarms(String receiver) {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // An alarm is kept when the explicit component of its PendingIntent's saved intent names
        // the given receiver class.
        return shadowOf(am).getScheduledAlarms().stream().filter(a -> receiver.equals(
                shadowOf(a.operation).getSavedIntent().getComponent().getClassName())).toList();
    }

    /** Fires the alarm as Android does: the broadcast carries the alarm count. */
    private Intent fire(ScheduledAlarm alarm) throws Exception {
        // A copy of the saved intent with EXTRA_ALARM_COUNT 1 is returned so callers can pass what
        // the receiver got on to a job.
        Intent fired = new Intent(shadowOf(alarm.operation).getSavedIntent()).putExtra(Intent.EXTRA_ALARM_COUNT, 1);
        // The fill-in intent adds the count to the broadcast, as AlarmManager does when an alarm
        // goes off.
        alarm.operation.send(app, 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
        // The looper is idled so the receiver has run before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
        return fired;
    }

    private Notification notification(int id) {
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        // A notification that is missing fails here, instead of throwing a NullPointerException in
        // the callers.
        assertNotNull(n);
        return n;
    }

    private String text(int id) {
        return notification(id).extras.getString(Notification.EXTRA_TEXT);
    }

    private static void startService(Class<? extends Service> service, Intent intent) {
        // The intent given to buildService is the one onStartCommand receives; it runs with flags
        // 0 and start id 1.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }
}
