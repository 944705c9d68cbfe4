/*
 * The community server's paths on the publisher-server stand-in (what the community SDK's
 * UseCaseRepository, its browser pages and its IM auth call). Replies are computed from the request
 * and from PublisherServer.STATE:
 *   community.user.<sdkId>:<accountId>  the account's record (uin, nickName), made at its first login
 *   community.lastUin                   the last uin handed out
 *   community.token.<accessToken>       the uin and expiry of a token that login handed out
 *   community.mentions.<uin>            the account's highest mention seq (a number; others' posts set it)
 *   community.notices.<sdkId>           the game's notices, a JSON array of {msgId, content, imgUrl, targetUrl}
 *   community.seen.<deviceId>           the notice ids already shown on that device
 *   community.auth.<gameId>:<iggId>     the auth code last granted for that player
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

final class CommunityRoutes {
    /** Seconds between new-message checks that the server asks for. */
    static final int POLL_SECONDS = 60;
    static final long TOKEN_LIFE_MS = 7L * 24 * 60 * 60 * 1000;

    private CommunityRoutes() {}

    static void register() {
        PublisherServer.route("/community/login", r -> {
            String sdkId = r.param("sdkId"), accountId = r.param("accountId");
            if (empty(sdkId) || empty(accountId)) {
                return reply(2, "accountId and sdkId are required", null);
            }
            String key = "community.user." + sdkId + ":" + accountId;
            JsonObject user = (JsonObject) PublisherServer.STATE.get(key);
            if (user == null) {
                user = new JsonObject();
                user.addProperty("uin", String.valueOf(100000 + (Integer) PublisherServer.STATE.merge("community.lastUin", 1, (a, b) -> (Integer) a + (Integer) b)));
                PublisherServer.STATE.put(key, user);
            }
            user.addProperty("nickName", r.param("nickName"));
            String token = UUID.randomUUID().toString();
            long expireAt = System.currentTimeMillis() + TOKEN_LIFE_MS;
            PublisherServer.STATE.put("community.token." + token, user.get("uin").getAsString() + "@" + expireAt);
            JsonObject login = new JsonObject();
            login.addProperty("uin", user.get("uin").getAsString());
            login.addProperty("gameId", sdkId);
            login.addProperty("bindUin", "0");
            login.addProperty("accessToken", token);
            login.addProperty("macKey", UUID.randomUUID().toString().replace("-", ""));
            login.addProperty("expireAt", expireAt);
            login.add("config", config(r));
            return reply(1, "success", login);
        });
        PublisherServer.route("/community/token", r -> {
            if (uinOf(r.param("accessToken")) == null) {
                return reply(2, "token invalid or expired", null);
            }
            JsonObject token = new JsonObject();
            token.add("config", config(r));
            return reply(1, "success", token);
        });
        PublisherServer.route("/community/message", r -> {
            String uin = r.param("uin");
            JsonElement user = (JsonElement) PublisherServer.STATE.get("community.user." + r.param("sdkId") + ":" + r.param("accountId"));
            if (user == null || !user.getAsJsonObject().get("uin").getAsString().equals(uin)) {
                return reply(2, "unknown account", null);
            }
            JsonObject message = new JsonObject();
            message.addProperty("accountId", r.param("accountId"));
            message.addProperty("maxMentionSeq", ((Number) PublisherServer.STATE.getOrDefault("community.mentions." + uin, 0)).intValue());
            message.addProperty("nextReqTime", POLL_SECONDS);
            return reply(1, "success", message);
        });
        PublisherServer.route("/community/notice", r -> {
            @SuppressWarnings("unchecked")
            Set<String> seen = (Set<String>) PublisherServer.STATE.computeIfAbsent("community.seen." + r.param("deviceId"),
                    k -> ConcurrentHashMap.newKeySet());
            Object notices = PublisherServer.STATE.get("community.notices." + r.param("sdkId"));
            JsonArray list = notices == null ? new JsonArray() : JsonParser.parseString(notices.toString()).getAsJsonArray();
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject notice = list.get(i).getAsJsonObject();
                if (seen.add(notice.get("msgId").getAsString())) {
                    return reply(1, "success", notice);
                }
            }
            return reply(1, "no new notice", null);
        });
        // the community pages that the browser loads
        PublisherServer.route("/community/*", r -> {
            String uin = uinOf(r.param("accessToken"));
            return new PublisherServer.Reply(200, "<html><body><h1>Community</h1><p>" + r.path + "</p><p>"
                    + (uin == null ? "Not signed in" : "Signed in as " + uin) + "</p></body></html>")
                    .header("Content-Type", "text/html; charset=utf-8");
        });
        // IM auth: grants the signed-in player an auth code for the asking app
        PublisherServer.route("/permission/request", r -> {
            String gameId = r.param("game_id"), iggId = r.param("igg_id");
            if (empty(gameId) || empty(iggId) || empty(r.param("access_key"))) {
                return PublisherServer.Reply.json("{\"error\":{\"code\":1,\"message\":\"game_id, igg_id and access_key are required\"}}");
            }
            String code = UUID.randomUUID().toString().replace("-", "");
            PublisherServer.STATE.put("community.auth." + gameId + ":" + iggId, code);
            return PublisherServer.Reply.json("{\"error\":{\"code\":0},\"result\":{\"auth_code\":\"" + code + "\"}}");
        });
    }

    /** The uin whose token this is while it has not expired, else null. */
    private static String uinOf(String token) {
        Object entry = token == null ? null : PublisherServer.STATE.get("community.token." + token);
        if (entry == null) {
            return null;
        }
        String[] uinAndExpiry = entry.toString().split("@");
        return Long.parseLong(uinAndExpiry[1]) > System.currentTimeMillis() ? uinAndExpiry[0] : null;
    }

    /** The pages on the host that the request reached. */
    private static JsonObject config(PublisherServer.Request r) {
        String base = "http://" + r.header("host") + "/community/";
        JsonObject config = new JsonObject();
        config.addProperty("communityHomePage", base + "home.html");
        config.addProperty("personalHomePage", base + "person.html");
        config.addProperty("nextReqTime", POLL_SECONDS);
        return config;
    }

    private static PublisherServer.Reply reply(int code, String message, JsonElement obj) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        body.add("obj", obj);
        return PublisherServer.Reply.json(body.toString());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
