/*
 * The publisher's push registration service on the publisher-server stand-in: the signed UMS paths
 * that IGGMobileDeviceService calls. Replies are computed from the request and PublisherServer.STATE:
 *   push.device.<gameId>.<iggId>      the push token registered for that player
 *   push.message.<gameId>.<m_qid>     the last state a device marked for that message
 */
package stubs.server;

import org.json.JSONObject;

import java.util.Map;

final class PushRoutes {
    private PushRoutes() {}

    static void register() {
        PublisherServer.route("/client/push/device", UmsRoutes.ums(PushRoutes::registerDevice));
        PublisherServer.route("/client/push/device/deletion", UmsRoutes.ums(PushRoutes::unregisterDevice));
        PublisherServer.route("/client/push/message/state", UmsRoutes.ums(PushRoutes::markMessage));
    }

    /** Keeps reg_id as the player's token; a given old_reg_id (the token it replaces) is dropped first. */
    private static PublisherServer.Reply registerDevice(PublisherServer.Request r) throws Exception {
        String game = r.header("IGG-GameId"), iggId = r.param("iggid"), regId = r.param("reg_id");
        if (empty(iggId) || empty(regId)) {
            return reply(400, "iggid and reg_id are required");
        }
        synchronized (PushRoutes.class) {
            if (!empty(r.param("old_reg_id"))) {
                drop(game, r.param("old_reg_id"));
            }
            PublisherServer.STATE.put("push.device." + game + "." + iggId, regId);
        }
        return reply(0, null);
    }

    private static PublisherServer.Reply unregisterDevice(PublisherServer.Request r) throws Exception {
        String regId = r.param("reg_id");
        synchronized (PushRoutes.class) {
            return empty(regId) || !drop(r.header("IGG-GameId"), regId) ? reply(404, "no device with this reg_id") : reply(0, null);
        }
    }

    private static PublisherServer.Reply markMessage(PublisherServer.Request r) throws Exception {
        String id = r.param("m_qid"), state = r.param("state");
        if (empty(id) || empty(state)) {
            return reply(400, "m_qid and state are required");
        }
        PublisherServer.STATE.put("push.message." + r.header("IGG-GameId") + "." + id, state);
        return reply(0, null);
    }

    /** Removes the registrations of the game that hold regId; true when there was one. */
    private static boolean drop(String game, String regId) {
        boolean found = false;
        for (Map.Entry<String, Object> e : PublisherServer.STATE.entrySet()) {
            if (e.getKey().startsWith("push.device." + game + ".") && regId.equals(e.getValue())) {
                PublisherServer.STATE.remove(e.getKey());
                found = true;
            }
        }
        return found;
    }

    private static PublisherServer.Reply reply(int code, String message) throws Exception {
        JSONObject error = new JSONObject().put("code", code);
        if (message != null) {
            error.put("message", message);
        }
        return PublisherServer.Reply.json(new JSONObject().put("error", error).toString());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
