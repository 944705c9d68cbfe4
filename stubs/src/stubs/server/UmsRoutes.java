/*
 * Stand-in for the publisher's account service (UMS), the REST domain of its policies service, its
 * legacy CGI gateway and its real-name service: the paths that the SDK core's request code calls.
 * A signed request is checked as the service checks it: IGG-Sign must be the MD5 of the sorted
 * "k=v&..." of the IGG heads, the Resource and the parameters (values percent-escaped), followed by
 * the secret key of the game the SDK was configured with (DRARIZO); otherwise, or when that key is
 * empty, the answer is 401.
 * Other parts add their signed paths through ums(...) and rest(...).
 * STATE: "ums.device.<gameId>.<udid>" -> IGG id of a guest member; "ums.token.<access token>" -> IGG
 * id and "ums.tokentype.<access token>" -> its login type; "realname.<gameId>.<iggId>" -> Integer
 * state (-1 unauthorised .. 2 denied) and "realname.adult.<gameId>.<iggId>" -> Boolean.
 */
package stubs.server;

import com.google.api.client.util.escape.PercentEscaper;
import com.syvitia.sdk.DRARIZO;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class UmsRoutes {
    private static final String[] SIGNED_HEADS = {"IGG-NonceStr", "IGG-GameId", "IGG-UDID", "IGG-UIID"};
    private static final PercentEscaper ESCAPER = new PercentEscaper("-_.~", false);

    private UmsRoutes() {}

    static void register() {
        PublisherServer.route("/client/member/guest", ums(UmsRoutes::guestMember));
        PublisherServer.route("/policies/index/policies", rest("/policies/", UmsRoutes::policies));
        PublisherServer.route("/cgi/*", UmsRoutes::cgi);
        PublisherServer.route("/realname/state", UmsRoutes::realNameState);
    }

    /** A UMS path, signed over the path less "/client/" (no Resource when it has none). */
    static PublisherServer.Route ums(PublisherServer.Route route) {
        return r -> signed(r, r.path.contains("/client/") ? r.path.replace("/client/", "") : "", route);
    }

    /** A path of a REST domain whose base path is base, signed over the path after base. */
    static PublisherServer.Route rest(String base, PublisherServer.Route route) {
        return r -> signed(r, r.path.substring(base.length()), route);
    }

    private static PublisherServer.Reply signed(PublisherServer.Request r, String resource, PublisherServer.Route route)
            throws Exception {
        DRARIZO game = DRARIZO.sharedInstance();
        String sign = r.header("IGG-Sign");
        if (!game.getGameId().equals(r.header("IGG-GameId")) || sign == null || game.getSecretKey().isEmpty()
                || !sign.equalsIgnoreCase(sign(r, resource, game.getSecretKey()))) {
            return new PublisherServer.Reply(401, error(401, "IGG-Sign does not match").toString());
        }
        return route.handle(r);
    }

    private static String sign(PublisherServer.Request r, String resource, String secretKey) {
        Map<String, String> heads = new HashMap<>();
        for (String name : SIGNED_HEADS) {
            if (r.header(name) != null) {
                heads.put(name, r.header(name));
            }
        }
        Map<String, String> signed = new HashMap<>(heads);
        if (!resource.isEmpty()) {
            signed.put("Resource", resource);
        }
        signed.putAll(params(r));
        // The client's order: a bubble sort that swaps two keys only when the first is greater
        // within the shorter one's length.
        List<String> keys = new ArrayList<>(signed.keySet());
        for (int i = 0; i < keys.size() - 1; i++) {
            for (int j = 0; j < keys.size() - i - 1; j++) {
                String a = keys.get(j), b = keys.get(j + 1);
                int n = Math.min(a.length(), b.length());
                if (n > 0 && a.substring(0, n).compareTo(b.substring(0, n)) > 0) {
                    Collections.swap(keys, j, j + 1);
                }
            }
        }
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(text.length() == 0 ? "" : "&").append(key).append('=').append(ESCAPER.escape(signed.get(key)));
        }
        return md5(text + secretKey);
    }

    /** GET parameters from the query; a body's k=v&... as sent, not URL-decoded (the SDK sends it raw). */
    static Map<String, String> params(PublisherServer.Request r) {
        if ("GET".equals(r.method)) {
            return r.query;
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : r.body.isEmpty() ? new String[0] : r.body.split("&")) {
            int i = pair.indexOf('=');
            form.put(i < 0 ? pair : pair.substring(0, i), i < 0 ? "" : pair.substring(i + 1));
        }
        return form;
    }

    /** Creates the guest member of the device (IGG-UDID) once and logs it in. */
    private static PublisherServer.Reply guestMember(PublisherServer.Request r) throws Exception {
        String udid = r.header("IGG-UDID");
        if (udid == null || udid.isEmpty()) {
            return PublisherServer.Reply.json(error(400, "no device id").toString());
        }
        String device = "ums.device." + r.header("IGG-GameId") + "." + udid;
        String iggId;
        synchronized (UmsRoutes.class) {
            iggId = (String) PublisherServer.STATE.get(device);
            if (iggId == null) {
                long last = (Long) PublisherServer.STATE.merge("ums.lastIggId", 100000001L, (a, b) -> (Long) a + 1);
                PublisherServer.STATE.put(device, iggId = String.valueOf(last));
            }
        }
        return PublisherServer.Reply.json(session(iggId, "guest"));
    }

    /** A new access token for iggId, as the login paths answer it. */
    static String session(String iggId, String type) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        PublisherServer.STATE.put("ums.token." + token, iggId);
        PublisherServer.STATE.put("ums.tokentype." + token, type);
        JSONObject tokenInfo = new JSONObject().put("type", type).put("lifecycle", 7 * 24 * 3600)
                .put("key", UUID.randomUUID().toString().replace("-", ""));
        JSONObject data = new JSONObject().put("iggid", iggId).put("access_token", token).put("token_info", tokenInfo);
        return error(0, null).put("data", data).toString();
    }

    /** The agreement documents that the policies service publishes for the calling game. */
    static PublisherServer.Reply policies(PublisherServer.Request r) throws Exception {
        JSONArray list = new JSONArray();
        String[] titles = {"Privacy Policy", "Terms of Service"}; // by type (IGGAgreementType): 1, 2
        for (int i = 0; i < titles.length; i++) {
            list.put(new JSONObject().put("id", i + 1).put("title", titles[i]).put("type", i + 1)
                    .put("typeLabel", titles[i]).put("version", "1.0").put("innerVersion", 1)
                    .put("url", "http://" + r.host + "/policies/doc/" + (i + 1) + "?g_id=" + r.header("IGG-GameId")));
        }
        return PublisherServer.Reply.json(error(0, null).put("data", list).toString());
    }

    /**
     * The legacy CGI gateway. No caller names an action, so every action under /cgi/ answers what it
     * received (its parameters and IGG heads) in the gateway's form: {"result":{"0":{...}}} followed
     * by the 32-digit MD5 of that text and the game's secret key.
     */
    private static PublisherServer.Reply cgi(PublisherServer.Request r) throws Exception {
        JSONObject row = new JSONObject("GET".equals(r.method) ? r.query : r.form());
        for (Map.Entry<String, String> head : r.headers.entrySet()) {
            if (head.getKey().startsWith("igg-")) {
                row.put(head.getKey(), head.getValue());
            }
        }
        String json = new JSONObject().put("result", new JSONObject().put("0", row)).toString();
        return new PublisherServer.Reply(200, json + md5(json + DRARIZO.sharedInstance().getSecretKey()).toLowerCase());
    }

    /** The real-name state of m_id in g_id, for a signed_key that is an access token of m_id. */
    private static PublisherServer.Reply realNameState(PublisherServer.Request r) throws Exception {
        String gameId = r.query.get("g_id"), iggId = r.query.get("m_id");
        if (gameId == null || !gameId.equals(r.header("IGG-GameId"))) {
            return PublisherServer.Reply.json(error(400, "IGG-GameId is not g_id").toString());
        }
        if (iggId == null || !iggId.equals(PublisherServer.STATE.get("ums.token." + r.query.get("signed_key")))) {
            return PublisherServer.Reply.json(error(401, "signed_key is no session of m_id").toString());
        }
        String key = gameId + "." + iggId;
        JSONObject data = new JSONObject().put("state", PublisherServer.STATE.getOrDefault("realname." + key, -1));
        Object adult = PublisherServer.STATE.get("realname.adult." + key);
        if (adult != null) {
            data.put("is_adult", Boolean.TRUE.equals(adult) ? 1 : 0);
        }
        return PublisherServer.Reply.json(error(0, null).put("data", data).toString());
    }

    private static JSONObject error(int code, String message) throws Exception {
        JSONObject error = new JSONObject().put("code", code);
        if (message != null) {
            error.put("message", message);
        }
        return new JSONObject().put("error", error);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
