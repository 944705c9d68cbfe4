/*
 * Stand-in for the publisher's account service (UMS) as the SDK's account family calls it: logins,
 * members and bindings by device, third-party platform, email and phone number, the email and phone
 * verification codes and passwords, the account lookups of the social circle, and the social-circle
 * service (registered friends and the players a member may know). Signed paths go through
 * UmsRoutes.ums(...). Replies come from the request and from STATE:
 * "ums.bind.<gameId>.<kind>.<key>" -> IGG id bound to an account key (kind: a platform type such as
 * "googleplay", "email" or "phone_no"; a platform key is the token the platform authorised, which
 * stands for its user); "ums.password.<gameId>.<email>" -> MD5 (hex) of that account's password;
 * "ums.code.<gameId>.<purpose>.<key>" -> the last verification code sent (what the player reads in
 * the mail or message) and "...at" -> when; "social.friends.<gameId>.<iggId>.<type>" -> JSON array of
 * the friends a member registered. Business codes: 910 no such session, 400 a value missing, 401
 * wrong password or sign, 403 wrong verification code, 404 no such account, 409 already taken,
 * 12204 platform account bound to another member, 1000xx refused code sends (100002 no email, 100003
 * no valid email, 100026 taken in this game, 100027 the member has one), 80211 / 81211 a code already
 * sent and still valid (its countdown is answered).
 */
package stubs.server;

import com.syvitia.sdk.DRARIZO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class AccountRoutes {
    private static final Map<String, Object> S = PublisherServer.STATE;
    private static final int LIFECYCLE = 7 * 24 * 3600;
    private static final int COUNTDOWN = 60;

    private AccountRoutes() {}

    static void register() throws IOException {
        signed("/client/access_token/guest", r -> login(device(r), "guest"));
        signed("/client/binding/guest", r -> iggId(device(r)));
        signed("/client/access_token/platform", r -> login(bound(r, type(r), platformKey(r)), type(r)));
        signed("/client/member/platform", r -> create(r, type(r), platformKey(r), null, type(r)));
        signed("/client/binding/platform", r -> "GET".equals(r.method) ? iggId(bound(r, type(r), platformKey(r))) : bindPlatform(r));
        signed("/client/access_token/email", AccountRoutes::emailLogin);
        signed("/client/member/email", r -> create(r, "email", p(r, "email"), p(r, "password"), "email"));
        signed("/client/member/new_email", r -> useCode(r, "email_registration", p(r, "email"))
                ? create(r, "email", p(r, "email"), md5(p(r, "password")), "email") : answer(403, null));
        signed("/client/email/binding", r -> "GET".equals(r.method) ? emailState(r) : bindEmail(r, p(r, "password")));
        signed("/client/email/new", r -> member(r) != null && !useCode(r, "email_binding", p(r, "email"))
                ? answer(403, null) : bindEmail(r, md5(p(r, "password"))));
        signed("/client/verification_code/*", AccountRoutes::sendCode);
        signed("/client/email/modify_password", AccountRoutes::modifyPassword);
        signed("/client/email/reset_password", r -> !useCode(r, "email_password_reset", p(r, "email")) ? answer(403, null)
                : setPassword(r, p(r, "email"), p(r, "password")));
        signed("/client/access_token", AccountRoutes::verifyToken);
        signed("/client/member", r -> member(r) == null ? answer(910, null)
                : answer(0, new JSONObject().put("iggid", member(r)).put("email", keyOf(r, member(r), "email"))));
        signed("/client/member/binding", AccountRoutes::bindings);
        signed("/client/access_token/phone_no", r -> useCode(r, "phone_no_login", p(r, "phone_no"))
                ? login(bound(r, "phone_no", p(r, "phone_no")), "phone") : answer(403, null));
        signed("/client/member/phone_no", r -> useCode(r, "phone_no_registration", p(r, "phone_no"))
                ? create(r, "phone_no", p(r, "phone_no"), null, "phone") : answer(403, null));
        signed("/client/binding/phone_no", r -> iggId(bound(r, "phone_no", p(r, "phone_no"))));
        signed("/client/phone_no/changing", r -> member(r) == null ? answer(910, null) : answer(0, new JSONObject()
                .put("iggid", member(r)).put("allowed", keyOf(r, member(r), "phone_no") != null ? 1 : 0).put("last_changed_at", 0)));
        signed("/public/GetMIDBy3rdIdBatch", AccountRoutes::findMembers);
        signed("/public/sendVerificationCodeMsg", AccountRoutes::sendPhoneCode);
        PublisherServer.route("/social/platform_friend/add", AccountRoutes::addFriends);
        PublisherServer.route("/social/suggest/get", AccountRoutes::suggestions);
        InstagramRoutes.register();
    }

    private static void signed(String path, PublisherServer.Route route) {
        PublisherServer.route(path, UmsRoutes.ums(route));
    }

    /** A parameter as sent: the query of a GET, the raw body of a POST. */
    private static String p(PublisherServer.Request r, String name) {
        return UmsRoutes.params(r).get(name);
    }

    private static String gameId(PublisherServer.Request r) {
        return r.header("IGG-GameId");
    }

    private static String member(PublisherServer.Request r) {
        return (String) S.get("ums.token." + p(r, "access_token"));
    }

    private static String device(PublisherServer.Request r) {
        return (String) S.get("ums.device." + gameId(r) + "." + r.header("IGG-UDID"));
    }

    private static String type(PublisherServer.Request r) {
        return p(r, "type");
    }

    private static String platformKey(PublisherServer.Request r) throws Exception {
        return new JSONObject(p(r, "platform_token")).optString("token");
    }

    private static String bound(PublisherServer.Request r, String kind, String key) {
        return (String) S.get("ums.bind." + gameId(r) + "." + kind + "." + key);
    }

    /** The key of this kind bound to the member, or null. */
    private static String keyOf(PublisherServer.Request r, String iggId, String kind) {
        String prefix = "ums.bind." + gameId(r) + "." + kind + ".";
        for (Map.Entry<String, Object> e : S.entrySet()) {
            if (e.getKey().startsWith(prefix) && e.getValue().equals(iggId)) {
                return e.getKey().substring(prefix.length());
            }
        }
        return null;
    }

    private static PublisherServer.Reply answer(int code, Object data) throws Exception {
        JSONObject json = new JSONObject().put("error", new JSONObject().put("code", code));
        return PublisherServer.Reply.json((data == null ? json : json.put("data", data)).toString());
    }

    /** {"iggid": the account, or 0 when none}, as the binding checks answer. */
    private static PublisherServer.Reply iggId(String iggId) throws Exception {
        return answer(0, new JSONObject().put("iggid", Long.parseLong(iggId == null ? "0" : iggId)));
    }

    private static PublisherServer.Reply login(String iggId, String type) throws Exception {
        if (iggId == null) {
            return answer(404, null);
        }
        String reply = UmsRoutes.session(iggId, type);
        return PublisherServer.Reply.json(reply);
    }

    /** A new member bound to kind/key (with the password's MD5 if given), logged in as type. */
    private static PublisherServer.Reply create(PublisherServer.Request r, String kind, String key, String password, String type)
            throws Exception {
        if (key == null || key.isEmpty()) {
            return answer(400, null);
        }
        String iggId;
        synchronized (AccountRoutes.class) {
            if (bound(r, kind, key) != null) {
                return answer(409, null);
            }
            iggId = String.valueOf(S.merge("ums.lastIggId", 100000001L, (a, b) -> (Long) a + 1));
            S.put("ums.bind." + gameId(r) + "." + kind + "." + key, iggId);
        }
        if (password != null) {
            S.put("ums.password." + gameId(r) + "." + key, password);
        }
        return login(iggId, type);
    }

    private static PublisherServer.Reply bindPlatform(PublisherServer.Request r) throws Exception {
        String me = member(r);
        if (me == null) {
            return answer(910, null);
        }
        String owner = bound(r, type(r), platformKey(r));
        if (owner != null && !owner.equals(me)) {
            return answer(12204, new JSONObject().put("bound_iggid", owner));
        }
        S.put("ums.bind." + gameId(r) + "." + type(r) + "." + platformKey(r), me);
        return answer(0, null);
    }

    private static PublisherServer.Reply emailLogin(PublisherServer.Request r) throws Exception {
        String iggId = bound(r, "email", p(r, "email"));
        Object password = S.get("ums.password." + gameId(r) + "." + p(r, "email"));
        if (iggId != null && (password == null || !password.toString().equalsIgnoreCase(p(r, "password")))) {
            return answer(401, null);
        }
        return login(iggId, "email");
    }

    /** Whether the email is bound in this game (iggid) or in another one (is_assigned). */
    private static PublisherServer.Reply emailState(PublisherServer.Request r) throws Exception {
        String email = p(r, "email");
        boolean elsewhere = false;
        for (String key : S.keySet()) {
            elsewhere |= key.startsWith("ums.bind.") && key.endsWith(".email." + email)
                    && !key.equals("ums.bind." + gameId(r) + ".email." + email);
        }
        String iggId = bound(r, "email", email);
        return answer(0, new JSONObject().put("iggid", Long.parseLong(iggId == null ? "0" : iggId)).put("is_assigned", elsewhere ? 1 : 0));
    }

    /** Binds the email (with this password MD5) to the session's member. */
    private static PublisherServer.Reply bindEmail(PublisherServer.Request r, String password) throws Exception {
        String me = member(r), email = p(r, "email");
        if (me == null) {
            return answer(910, null);
        }
        if (email == null || email.isEmpty()) {
            return answer(400, null);
        }
        if (bound(r, "email", email) != null || keyOf(r, me, "email") != null) {
            return answer(409, null);
        }
        S.put("ums.bind." + gameId(r) + ".email." + email, me);
        S.put("ums.password." + gameId(r) + "." + email, password);
        return answer(0, new JSONObject().put("bound_email", email));
    }

    private static PublisherServer.Reply modifyPassword(PublisherServer.Request r) throws Exception {
        String me = member(r);
        if (me == null) {
            return answer(910, null);
        }
        String email = keyOf(r, me, "email");
        if (email == null) {
            return answer(404, null);
        }
        Object password = S.get("ums.password." + gameId(r) + "." + email);
        if (password == null || !password.toString().equalsIgnoreCase(p(r, "current_password"))) {
            return answer(401, null);
        }
        return setPassword(r, email, p(r, "password"));
    }

    /** Stores the MD5 of a password sent in plain. */
    private static PublisherServer.Reply setPassword(PublisherServer.Request r, String email, String password) throws Exception {
        if (password == null || password.isEmpty()) {
            return answer(400, null);
        }
        S.put("ums.password." + gameId(r) + "." + email, md5(password));
        return answer(0, null);
    }

    /**
     * /client/verification_code/<purpose>: email_binding, email_registration, email_password_reset and
     * the phone_no_ ones. The key is the email or phone number sent, or (changing_current) the number
     * bound to the session's member. A code still valid is not replaced unless resend=1.
     */
    private static PublisherServer.Reply sendCode(PublisherServer.Request r) throws Exception {
        String purpose = r.path.substring(r.path.lastIndexOf('/') + 1);
        String kind = purpose.startsWith("email") ? "email" : "phone_no";
        String me = member(r);
        boolean forMember = purpose.endsWith("binding") || purpose.contains("changing");
        if (forMember && me == null) {
            return answer(910, null);
        }
        String key = purpose.endsWith("changing_current") ? keyOf(r, me, kind) : p(r, kind);
        if (key == null || key.isEmpty()) {
            return answer(100002, null);
        }
        if (kind.equals("email") && !key.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return answer(100003, null);
        }
        boolean taken = bound(r, kind, key) != null;
        if (purpose.endsWith("password_reset") || purpose.endsWith("login") ? !taken : taken && !purpose.endsWith("current")) {
            return answer(taken ? 100026 : 404, null);
        }
        if (purpose.endsWith("binding") && keyOf(r, me, kind) != null) {
            return answer(100027, null);
        }
        String codeKey = "ums.code." + gameId(r) + "." + purpose + "." + key;
        Long at = (Long) S.get(codeKey + ".at");
        long left = at == null ? 0 : COUNTDOWN - (System.currentTimeMillis() - at) / 1000;
        if (left > 0 && !"1".equals(p(r, "resend"))) {
            return answer(purpose.endsWith("binding") ? 81211 : 80211, new JSONObject().put("countdown", left));
        }
        newCode(codeKey);
        return answer(0, new JSONObject().put("countdown", COUNTDOWN));
    }

    private static void newCode(String codeKey) {
        S.put(codeKey, String.format("%06d", new Random().nextInt(1000000)));
        S.put(codeKey + ".at", System.currentTimeMillis());
    }

    /** Whether verification_code is the code last sent for purpose and key; a used code is gone. */
    private static boolean useCode(PublisherServer.Request r, String purpose, String key) {
        String codeKey = "ums.code." + gameId(r) + "." + purpose + "." + key;
        String code = p(r, "verification_code");
        return code != null && S.remove(codeKey, code) && S.remove(codeKey + ".at") != null;
    }

    private static PublisherServer.Reply verifyToken(PublisherServer.Request r) throws Exception {
        String me = member(r);
        return me == null ? answer(910, null) : answer(0, new JSONObject().put("iggid", me).put("lifecycle", LIFECYCLE)
                .put("type", S.get("ums.tokentype." + p(r, "access_token"))));
    }

    /** The member's bindings of the asked types (comma-separated): its device as "guest", the rest by kind. */
    private static PublisherServer.Reply bindings(PublisherServer.Request r) throws Exception {
        String me = member(r);
        if (me == null) {
            return answer(910, null);
        }
        List<String> types = Arrays.asList(String.valueOf(type(r)).split(","));
        String devices = "ums.device." + gameId(r) + ".", binds = "ums.bind." + gameId(r) + ".";
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Object> e : S.entrySet()) {
            String k = e.getKey(), kind, key;
            if (!e.getValue().equals(me) || !(k.startsWith(devices) || k.startsWith(binds))) {
                continue;
            }
            if (k.startsWith(devices)) {
                kind = "guest";
                key = k.substring(devices.length());
            } else {
                kind = k.substring(binds.length(), k.indexOf('.', binds.length()));
                key = k.substring(binds.length() + kind.length() + 1);
            }
            if (types.contains(kind)) {
                list.put(new JSONObject().put("type", kind).put("key", key).put("label", kind.equals("email") ? key : ""));
            }
        }
        return answer(0, list);
    }

    /** The members that the given keys (b_key, comma-separated) of network s_type are bound to. */
    private static PublisherServer.Reply findMembers(PublisherServer.Request r) throws Exception {
        if (S.get("ums.token." + p(r, "access_key")) == null) {
            return PublisherServer.Reply.json(new JSONObject().put("shortErrCode", "910").toString());
        }
        JSONObject found = new JSONObject();
        for (String key : String.valueOf(p(r, "b_key")).split(",")) {
            String iggId = (String) S.get("ums.bind." + p(r, "m_game_id") + "." + p(r, "s_type") + "." + key);
            if (iggId != null) {
                found.put(key, iggId);
            }
        }
        return PublisherServer.Reply.json(new JSONObject().put("shortErrCode", "0")
                .put("result", new JSONObject().put("0", found)).toString());
    }

    /**
     * A text-message code for phone_no and scenario. m_data must be the MD5 of phone number,
     * scenario, signed_key, m_game_id, the game's secret key and m_key; a code still valid is only
     * sent again with resend=1 (else 100021).
     */
    private static PublisherServer.Reply sendPhoneCode(PublisherServer.Request r) throws Exception {
        String phone = p(r, "phone_no"), scenario = p(r, "scenario");
        String expected = md5(phone + scenario + p(r, "signed_key") + p(r, "m_game_id") + DRARIZO.sharedInstance().getSecretKey() + p(r, "m_key"));
        String code = "0";
        if (phone == null || phone.isEmpty()) {
            code = "100002";
        } else if (!expected.equalsIgnoreCase(p(r, "m_data"))) {
            code = "401";
        } else {
            String codeKey = "ums.code." + p(r, "m_game_id") + ".phone_no_" + scenario + "." + phone;
            if (S.containsKey(codeKey) && !"1".equals(p(r, "resend"))) {
                code = "100021";
            } else {
                newCode(codeKey);
            }
        }
        return PublisherServer.Reply.json(new JSONObject().put("shortErrCode", code).toString());
    }

    /**
     * The social-circle service (not signed with IGG-Sign): sign is the lower-case MD5 of the named
     * fields as "k=v&..." in this order followed by the game's secret key.
     */
    private static String socialMember(Map<String, String> f, String... signed) {
        StringBuilder text = new StringBuilder();
        for (String name : signed) {
            text.append(text.length() == 0 ? "" : "&").append(name).append('=').append(f.get(name));
        }
        boolean ok = md5(text + DRARIZO.sharedInstance().getSecretKey()).equalsIgnoreCase(f.get("sign"));
        return ok ? (String) S.get("ums.token." + f.get("access_token")) : null;
    }

    /** Adds the uploaded friends (uid, nickname) of network type to the member's list. */
    private static PublisherServer.Reply addFriends(PublisherServer.Request r) throws Exception {
        Map<String, String> f = r.form();
        String me = socialMember(f, "access_token", "device_id", "platform_friends", "timestamp", "type");
        if (me == null) {
            return answer(401, null);
        }
        String key = "social.friends." + gameId(r) + "." + me + "." + f.get("type");
        JSONArray friends = new JSONArray(String.valueOf(S.getOrDefault(key, "[]")));
        JSONArray added = new JSONArray(f.get("platform_friends"));
        for (int i = 0; i < added.length(); i++) {
            friends.put(added.getJSONObject(i));
        }
        S.put(key, friends.toString());
        return answer(0, null);
    }

    /**
     * The members that the player's registered friends are bound to, each with the networks and
     * nicknames they were registered under; with an ETag, and 304 when If-None-Match still matches.
     */
    private static PublisherServer.Reply suggestions(PublisherServer.Request r) throws Exception {
        String me = socialMember(r.query, "access_token", "device_id", "timestamp");
        if (me == null) {
            return answer(401, null);
        }
        String prefix = "social.friends." + gameId(r) + "." + me + ".";
        Map<String, JSONArray> connections = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : S.entrySet()) {
            if (!e.getKey().startsWith(prefix)) {
                continue;
            }
            String type = e.getKey().substring(prefix.length());
            JSONArray friends = new JSONArray(e.getValue().toString());
            for (int i = 0; i < friends.length(); i++) {
                JSONObject friend = friends.getJSONObject(i);
                String iggId = (String) S.get("ums.bind." + gameId(r) + "." + type + "." + friend.getString("uid"));
                if (iggId != null && !iggId.equals(me)) {
                    connections.computeIfAbsent(iggId, k -> new JSONArray())
                            .put(new JSONObject().put("type", type).put("nickname", friend.getString("nickname")));
                }
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> c : connections.entrySet()) {
            list.put(new JSONObject().put("iggid", c.getKey()).put("connection", c.getValue()));
        }
        String body = new JSONObject().put("error", new JSONObject().put("code", 0))
                .put("data", new JSONObject().put("_version", 1).put("suggest_list", list)).toString();
        String etag = "\"" + md5(body) + "\"";
        PublisherServer.Reply reply = etag.equals(r.header("If-None-Match"))
                ? new PublisherServer.Reply(304, null) : PublisherServer.Reply.json(body);
        return reply.header("ETag", etag);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
