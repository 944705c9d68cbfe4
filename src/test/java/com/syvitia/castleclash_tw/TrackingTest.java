/*
 * One test that drives the engine's tracking calls. It sets an AppsFlyer key, launches the game
 * and gives consent, then checks the customer user id, an event with parameters and day-2
 * retention, which is produced by backdating the stored first day. After the SDK function init it
 * checks that an EC event reaches the SDK's event service.
 */
package com.syvitia.castleclash_tw;

import static com.syvitia.castleclash_tw.Until.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.InvokeHelper;
import com.af.AFEventManager;
import com.appsflyer.AppsFlyerLib;
import com.syvitia.android.wegamers.auth.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Map;

/** The engine's tracking calls: AppsFlyer (started at launch, running once the player consents) and the SDK's event service. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    @Test
    public void eventsReachAppsFlyerAndTheEventServiceWithTheNamesAndValuesComputed() throws Exception {
        CastleClash.APPSFLYER_KEY = "af-dev-key-of-the-test";
        CastleClash game = GameStart.run();
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        InvokeHelper.agreementDialogSignClickOther();
        assertTrue(AFEventManager.GetAppsflyerEnable());
        InvokeHelper.setGameId(1030029902);
        // The game id is sent to AppsFlyer as a JSON string under "g_id".
        assertEquals("{\"g_id\":\"1030029902\"}", af.customerUserId());

        // Parameters arrive as "key:value" pairs joined by "&"; below they show up in the event as
        // a map.
        InvokeHelper.trackingAFEvent("af_level_achieved", "level:5&mode:pvp");
        InvokeHelper.registerSDKUid(7003); // day one: the first day is kept, no day-2 retention yet
        assertEquals("", PreferencesUtils.getString(game, "day2"));
        // The first-day key is written as "fitst_Day"; the date is yyyyMMdd of the moment 86400000
        // ms (one day) ago, so the next registration counts as day two.
        PreferencesUtils.putString(game, "fitst_Day", new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis() - 86400000L));
        InvokeHelper.registerSDKUid(7003); // the next day
        until(() -> event(af, "DAY2_RETENTION") != null);
        assertEquals("{userid=7003}", event(af, "DAY2_RETENTION").toString());
        assertEquals("{mode=pvp, level=5}", event(af, "af_level_achieved").toString());

        // EC events go to the SDK's event service once the engine inits the SDK functions
        InvokeHelper.onDRARIZOFunctionInit("7003", "access-key");
        InvokeHelper.trackingECEvent("level_up", "level:5");
        String[] sent = new String[1];
        // A one-element array lets the lambda keep the matching event it found for the parsing
        // below.
        until(() -> (sent[0] = sentEvent("level_up")) != null);
        JSONObject value = new JSONObject(sent[0]).getJSONObject("value");
        // The event's value holds both the level that was passed and the game's version.
        assertEquals("5 " + InvokeHelper.GetGameVersion(), value.getString("level") + " " + value.getString("version"));
    }

    private static Map<String, Object> event(AppsFlyerLib af, String name) {
        return af.loggedEvents().stream().filter(e -> e.getKey().equals(name)).map(Map.Entry::getValue).findFirst().orElse(null);
    }

    private static String sentEvent(String name) {
        return GameStart.sentEvents().stream().filter(e -> e.contains("\"" + name + "\"")).findFirst().orElse(null);
    }
}
