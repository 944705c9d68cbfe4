/*
 * Stand-in for the customer-service panel's servers (the goto host that opens the panel's page, the
 * cs-ticket host with its unread-count, reply-confirm and image-upload paths), on the publisher-server
 * stand-in. The panel calls them over https: stubs/hosts points their hosts at InstagramRoutes' TLS
 * listener, whose certificate names them too.
 * STATE: "tsh.session.<id>" -> "<gameId>:<sso token>" of a page session (cookie TSH_SESSION=<id>);
 * "tsh.unread.<gameId>:<iggId>" -> Set of the ids of the player's tickets with a reply not yet
 * confirmed; "tsh.image.<md5>" -> an uploaded image's content (as the stand-in reads bodies: UTF-8 text).
 */
package stubs.server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

final class TshRoutes {
    private TshRoutes() {}

    static void register() {
        // SupportConfig.buildServiceUrl: the page for gameId, signed in with sso_token
        PublisherServer.route("/game/service/*", r -> {
            String gameId = r.path.substring("/game/service/".length()), token = r.query.get("sso_token");
            if (!"1".equals(r.header("X-IGG-TICKET-HYBRID")) || gameId.isEmpty() || empty(token)) {
                return new PublisherServer.Reply(401, "<html><body>Sign-in failed</body></html>")
                        .header("Content-Type", "text/html; charset=utf-8");
            }
            String session = UUID.randomUUID().toString();
            PublisherServer.STATE.put("tsh.session." + session, gameId + ":" + token);
            return new PublisherServer.Reply(200, page(r)).header("Content-Type", "text/html; charset=utf-8")
                    .header("Set-Cookie", "TSH_SESSION=" + session + "; Path=/");
        });
        PublisherServer.route("/messages/unread", r -> {
            if (empty(r.param("game_id")) || empty(r.param("iggid"))) {
                return reply(400, "game_id and iggid are required", null);
            }
            return reply(0, "success", new JSONObject().put("count", unread(r.param("game_id"), r.param("iggid")).size()));
        });
        // the page's confirmNewReply(id): the new reply to the session's game's ticket question_id has been read
        PublisherServer.route("/messages/confirm", r -> {
            String session = session(r);
            if (session == null) {
                return reply(401, "no page session", null);
            }
            String game = ((String) PublisherServer.STATE.get("tsh.session." + session)).split(":")[0];
            PublisherServer.STATE.forEach((key, tickets) -> {
                if (key.startsWith("tsh.unread." + game + ":")) {
                    ((Set<?>) tickets).remove(r.param("question_id"));
                }
            });
            return reply(0, "success", null);
        });
        PublisherServer.route("/upload/addTshImg", TshRoutes::upload);
    }

    /** A multipart POST from a page session; the part "file" is kept and its address given back. */
    private static PublisherServer.Reply upload(PublisherServer.Request r) throws Exception {
        if (session(r) == null) {
            return reply(401, "no page session", null);
        }
        String type = r.header("Content-Type");
        String boundary = type == null || !type.contains("boundary=") ? null : type.substring(type.indexOf("boundary=") + 9);
        for (String part : boundary == null ? new String[0] : r.body.split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).contains("name=\"file\"")) {
                continue;
            }
            String content = part.substring(head + 4, part.length() - 2);
            String name = part.substring(part.indexOf("filename=\"") + 10);
            name = name.substring(0, name.indexOf('"'));
            String md5 = md5(content);
            PublisherServer.STATE.put("tsh.image." + md5, content);
            return reply(0, "success", new JSONObject().put("url", "https://" + r.host + "/upload/img/" + md5
                    + name.substring(Math.max(0, name.lastIndexOf('.')))));
        }
        return reply(400, "no file part", null);
    }

    private static String page(PublisherServer.Request r) {
        return "<html><head><title>Customer service</title><script>"
                + "function confirmNewReply(id){var x=new XMLHttpRequest();x.open('POST','/messages/confirm');"
                + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.send('question_id='+id);}"
                + "</script></head><body data-method=\"" + r.query.getOrDefault("method", "") + "\" data-payable=\""
                + r.query.get("is_payable") + "\"></body></html>";
    }

    @SuppressWarnings("unchecked")
    private static Set<String> unread(String gameId, String iggId) {
        return (Set<String>) PublisherServer.STATE.computeIfAbsent("tsh.unread." + gameId + ":" + iggId,
                k -> Collections.newSetFromMap(new java.util.concurrent.ConcurrentHashMap<>()));
    }

    private static String session(PublisherServer.Request r) {
        String cookie = r.header("Cookie");
        for (String pair : cookie == null ? new String[0] : cookie.split(";\\s*")) {
            if (pair.startsWith("TSH_SESSION=") && PublisherServer.STATE.containsKey("tsh.session." + pair.substring(12))) {
                return pair.substring(12);
            }
        }
        return null;
    }

    private static PublisherServer.Reply reply(int code, String message, JSONObject data) throws Exception {
        JSONObject body = new JSONObject().put("code", code).put("msg", message).put("data", data);
        return new PublisherServer.Reply(code == 0 ? 200 : code, body.toString()).header("Content-Type", "application/json");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    private static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
