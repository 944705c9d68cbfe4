/*
 * The publisher's event service on the publisher-server stand-in: the signed UMS path that the SDK's
 * event collector (GPCUnmanagedEventCollector) posts to. It keeps what arrives in PublisherServer.STATE:
 *   event.<gameId>    List of the events received for the game, in order, each the JSON text
 *                     {"event", "value" (an object), "importance", "escalation", "udid"}
 */
package stubs.server;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class EventRoutes {
    private EventRoutes() {}

    static void register() {
        PublisherServer.route("/client/event", UmsRoutes.ums(EventRoutes::event));
    }

    /** Keeps an event that has a name and a JSON object of values; answers how many the game has sent. */
    @SuppressWarnings("unchecked")
    private static PublisherServer.Reply event(PublisherServer.Request r) throws Exception {
        JSONObject error = new JSONObject().put("code", 0), reply = new JSONObject().put("error", error);
        Map<String, String> form = UmsRoutes.params(r); // as sent: the SDK does not encode its form
        String name = form.get("event"), value = form.get("value");
        if (name == null || name.isEmpty() || value == null || !value.trim().startsWith("{")) {
            error.put("code", 400).put("message", "event and a JSON object value are required");
            return PublisherServer.Reply.json(reply.toString());
        }
        JSONObject event = new JSONObject().put("event", name).put("value", new JSONObject(value))
                .put("importance", form.get("importance")).put("escalation", form.get("escalation"))
                .put("udid", r.header("IGG-UDID"));
        List<String> events = (List<String>) PublisherServer.STATE.computeIfAbsent("event." + r.header("IGG-GameId"),
                k -> new CopyOnWriteArrayList<String>());
        events.add(event.toString());
        return PublisherServer.Reply.json(reply.put("data", new JSONObject().put("events", events.size())).toString());
    }
}
