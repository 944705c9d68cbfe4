/*
 * Pushes one event through GPCEventCollection's unmanaged collector and waits until
 * PublisherServer has recorded it under event.<GAME>. It then checks the event's name, its value
 * object, and its importance and escalation exactly as they were sent.
 */
package com.gpc.sdk.eventcollection;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gpc.sdk.eventcollection.bean.GPCEventEscalation;
import com.gpc.sdk.eventcollection.bean.GPCEventImportance;
import com.gpc.sdk.eventcollection.bean.GPCEventValue;
import com.syvitia.sdk.account.SdkCase;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

import stubs.server.PublisherServer;

/** The shell's event collector against the event service on the publisher-server stand-in. */
public class EventCollectionTest extends SdkCase {
    @Test
    public void aPushedEventReachesTheEventServiceSignedWithItsValues() throws Exception {
        String name = unique("1.2:Signin_ad_");
        GPCEventValue value = new GPCEventValue();
        value.put("userid", "7001");
        value.put("version", "1.2");
        new GPCEventCollection().unmanagedEventCollector().push(name, value, GPCEventImportance.IMPORTANT, GPCEventEscalation.LEVEL_1);

        JSONObject event = null;
        // The loop runs the main looper and rescans the recorded events every 5 ms for up to 30
        // seconds. It ends as soon as an entry containing the name turns up; if the time runs out,
        // event stays null.
        for (long end = System.currentTimeMillis() + 30000; event == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            @SuppressWarnings("unchecked")
            List<String> events = (List<String>) PublisherServer.STATE.get("event." + GAME);
            for (String e : events == null ? List.<String>of() : events) {
                event = e.contains(name) ? new JSONObject(e) : event;
            }
        }
        assertEquals(name, event.getString("event"));
        // The value is compared as exact JSON text, key order included.
        assertEquals("{\"userid\":\"7001\",\"version\":\"1.2\"}", event.getJSONObject("value").toString());
        assertEquals("IMPORTANT LEVEL_1", event.getString("importance") + " " + event.getString("escalation"));
    }
}
