/*
 * Stand-in for the publisher's policies service (a player's agreement status and signing) and its
 * app-rating service: the paths that IGGAgreementSigningService and IGGAppRatingService call. The
 * agreements published for a game are those UmsRoutes lists (index/policies); a player (the IGG id of
 * the access_token) has agreed when each of them is signed at its version and inner version.
 * STATE: "policies.signed.<gameId>.<iggId>" -> Map of agreement id -> "version/innerVersion" signed.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class AgreementRoutes {
    /** The stores a game is rated in, by distributor: name, the store app's package, its web address. */
    private static final Map<String, String[]> STORES = Map.of(
            "google_play", new String[] {"Google Play", "com.android.vending", "https://play.google.com/store/apps/"},
            "amazon", new String[] {"Amazon Appstore", "com.amazon.venezia", "https://www.amazon.com/appstore/"});

    private AgreementRoutes() {}

    static void register() {
        PublisherServer.route("/policies/index/has_agreed", UmsRoutes.rest("/policies/", AgreementRoutes::hasAgreed));
        PublisherServer.route("/policies/index/agree", UmsRoutes.rest("/policies/", AgreementRoutes::agree));
        PublisherServer.route("/rating/store", AgreementRoutes::store);
    }

    /** 202 when the player has signed every published agreement; else the ones left, with the popup's labels. */
    private static PublisherServer.Reply hasAgreed(PublisherServer.Request r) throws Exception {
        String iggId = (String) PublisherServer.STATE.get("ums.token." + r.param("access_token"));
        if (iggId == null) {
            return reply(401, null);
        }
        Map<?, ?> signed = (Map<?, ?>) PublisherServer.STATE.getOrDefault(signedKey(r, iggId), Map.of());
        JSONArray published = published(r), left = new JSONArray();
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < published.length(); i++) {
            JSONObject agreement = published.getJSONObject(i);
            if (!version(agreement).equals(signed.get(agreement.getInt("id")))) {
                left.put(agreement);
                names.append(names.length() == 0 ? "" : ", ").append(agreement.getString("typeLabel"));
            }
        }
        if (left.length() == 0) {
            return reply(202, null);
        }
        JSONObject labels = new JSONObject().put("popupTitle", "Please read and agree")
                .put("popupMessage", "Updated: " + names).put("labelOfAgreeButton", "Agree");
        return reply(0, new JSONObject().put("policies", left).put("displayLabels", labels));
    }

    /** Signs the agreements listed in "policies" for the player; each must be published at that version (else 400). */
    private static PublisherServer.Reply agree(PublisherServer.Request r) throws Exception {
        String iggId = (String) PublisherServer.STATE.get("ums.token." + r.param("access_token"));
        if (iggId == null) {
            return reply(401, null);
        }
        Map<Integer, String> current = new HashMap<>();
        JSONArray published = published(r);
        for (int i = 0; i < published.length(); i++) {
            current.put(published.getJSONObject(i).getInt("id"), version(published.getJSONObject(i)));
        }
        JSONArray signing = new JSONArray(r.param("policies"));
        Map<Integer, String> signed = new HashMap<>();
        for (int i = 0; i < signing.length(); i++) {
            JSONObject agreement = signing.getJSONObject(i);
            if (!version(agreement).equals(current.get(agreement.getInt("id")))) {
                return reply(400, null);
            }
            signed.put(agreement.getInt("id"), version(agreement));
        }
        PublisherServer.STATE.merge(signedKey(r, iggId), signed, (a, b) -> {
            Map<Object, Object> all = new HashMap<>((Map<?, ?>) a);
            all.putAll((Map<?, ?>) b);
            return all;
        });
        return reply(0, null);
    }

    /** The store of the distributor asked for, for the calling game (IGG-GameId must be g_id). */
    private static PublisherServer.Reply store(PublisherServer.Request r) throws Exception {
        String gameId = r.query.get("g_id");
        String[] store = STORES.get(r.query.get("distributor"));
        if (gameId == null || !gameId.equals(r.header("IGG-GameId"))) {
            return reply(400, null);
        }
        if (store == null) {
            return reply(404, null);
        }
        return reply(0, new JSONObject().put("store", new JSONObject().put("name", store[0])
                .put("bundle_id", store[1]).put("web_url", store[2] + gameId)));
    }

    private static JSONArray published(PublisherServer.Request r) throws Exception {
        return new JSONObject(UmsRoutes.policies(r).body).getJSONArray("data");
    }

    private static String signedKey(PublisherServer.Request r, String iggId) {
        return "policies.signed." + r.header("IGG-GameId") + "." + iggId;
    }

    private static String version(JSONObject agreement) {
        return agreement.optString("version") + "/" + agreement.optInt("innerVersion");
    }

    private static PublisherServer.Reply reply(int code, JSONObject data) throws Exception {
        JSONObject body = new JSONObject().put("error", new JSONObject().put("code", code));
        return PublisherServer.Reply.json((data == null ? body : body.put("data", data)).toString());
    }
}
