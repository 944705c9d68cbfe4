/*
 * Stand-in for the publisher's services that the SDK generation the game shell calls (com.gpc) asks:
 * the single-sign-on token of a session for web pages (UMS), the risk service's region, the
 * translation service, in-game reporting, and the policies service's V2 paths (agreements with
 * consents, accepted by a device before login and signed by the account after; COPPA; guardian
 * verification). Signed as UmsRoutes checks. Replies come from the request and from STATE:
 * "gpc.sso.<token>" -> "<iggId> <target>" of a token handed out; "gpc.report.<gameId>.<reporter>.<user>"
 * -> the report kept (a second one is refused with 9); "gpc.consent.<gameId>.<codeKey>.<udid or
 * member.iggId>" -> JSON {policies, positive_ids, negative_ids} a device accepted / an account signed
 * (signing also marks the agreements signed for AgreementRoutes, "policies.signed..."). The law of the
 * device's country (the country parameter) decides: the EU asks for consents (dialog type 3, setting
 * type 2), the US for the COPPA page while the account is not a verified adult ("realname.adult...").
 * The translation of a text into a language is the text marked with that language ("[de] ...").
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class GpcRoutes {
    private static final Map<String, Object> S = PublisherServer.STATE;
    private static final List<String> EU = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE");
    /** The consent the game asks for in the EU, and the agreement (by type) it names. */
    private static final String ANALYTICS = "GOOGLE_ANALYTICS_SDK";

    private GpcRoutes() {}

    static void register() {
        PublisherServer.route("/client/sso_token/web", UmsRoutes.ums(GpcRoutes::ssoToken));
        PublisherServer.route("/risk/region", UmsRoutes.rest("/risk/", r -> reply(0, new JSONObject().put("region",
                EU.contains(p(r, "country")) ? "EU" : p(r, "country")))));
        PublisherServer.route("/translate/text", UmsRoutes.rest("/translate/", GpcRoutes::translate));
        PublisherServer.route("/report/violation", UmsRoutes.rest("/report/", GpcRoutes::report));
        PublisherServer.route("/policies/v2/pending", UmsRoutes.rest("/policies/", GpcRoutes::pending));
        PublisherServer.route("/policies/v2/presign", UmsRoutes.rest("/policies/", GpcRoutes::presign));
        PublisherServer.route("/policies/v2/sign", UmsRoutes.rest("/policies/", GpcRoutes::sign));
        PublisherServer.route("/policies/v2/assigned", UmsRoutes.rest("/policies/", GpcRoutes::assigned));
        PublisherServer.route("/policies/v2/consent", UmsRoutes.rest("/policies/", GpcRoutes::consent));
        PublisherServer.route("/policies/v2/coppa", UmsRoutes.rest("/policies/", r -> adult(r, "coppa",
                "US".equals(p(r, "country")) ? 1 : 0)));
        PublisherServer.route("/policies/v2/guardian", UmsRoutes.rest("/policies/", r -> adult(r, "guardian", 0)));
    }

    /** A parameter as sent (a POST body's values are not decoded). */
    private static String p(PublisherServer.Request r, String name) {
        String value = UmsRoutes.params(r).get(name);
        return value == null ? "" : value;
    }

    private static String decoded(PublisherServer.Request r, String name) {
        return URLDecoder.decode(p(r, name), StandardCharsets.UTF_8);
    }

    private static String member(PublisherServer.Request r) {
        return (String) S.get("ums.token." + p(r, "access_token"));
    }

    private static String gameId(PublisherServer.Request r) {
        return r.header("IGG-GameId");
    }

    private static PublisherServer.Reply reply(int code, JSONObject data) throws Exception {
        JSONObject body = new JSONObject().put("error", new JSONObject().put("code", code));
        return PublisherServer.Reply.json((data == null ? body : body.put("data", data)).toString());
    }

    private static PublisherServer.Reply ssoToken(PublisherServer.Request r) throws Exception {
        String iggId = member(r);
        if (iggId == null) {
            return reply(910, null);
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        S.put("gpc.sso." + token, iggId + " " + p(r, "target"));
        return reply(0, new JSONObject().put("sso_token", token));
    }

    /** A target that is no language code cannot be translated (type "error"). */
    private static PublisherServer.Reply translate(PublisherServer.Request r) throws Exception {
        String target = p(r, "target");
        JSONArray translations = new JSONArray();
        boolean known = target.matches("[a-z]{2,3}(-[a-zA-Z]{2,4})?");
        if (known) {
            translations.put(new JSONObject().put("text", "[" + target + "] " + decoded(r, "text")));
        }
        return reply(0, new JSONObject().put("type", known ? "normal" : "error").put("translations", translations));
    }

    private static PublisherServer.Reply report(PublisherServer.Request r) throws Exception {
        String reporter = p(r, "reporter"), user = p(r, "user_id");
        if (!p(r, "game_id").equals(gameId(r)) || reporter.isEmpty() || user.isEmpty() || reporter.equals(user)) {
            return reply(400, null);
        }
        JSONObject report = new JSONObject().put("type", p(r, "type")).put("nickname", decoded(r, "nickname"))
                .put("content", decoded(r, "content")).put("remark", decoded(r, "remark"));
        return S.putIfAbsent("gpc.report." + gameId(r) + "." + reporter + "." + user, report.toString()) != null
                ? reply(9, null) : reply(0, null);
    }

    private static String consentKey(PublisherServer.Request r, String who) {
        return "gpc.consent." + gameId(r) + "." + p(r, "code_key") + "." + who;
    }

    private static String deviceKey(PublisherServer.Request r) {
        return consentKey(r, r.header("IGG-UDID"));
    }

    /** The account's record, else the device's, else null. */
    private static JSONObject record(PublisherServer.Request r) throws Exception {
        String iggId = member(r);
        Object record = iggId == null ? null : S.get(consentKey(r, "member." + iggId));
        record = record != null ? record : S.get(deviceKey(r));
        return record == null ? null : new JSONObject((String) record);
    }

    private static JSONArray published(PublisherServer.Request r) throws Exception {
        return new JSONObject(UmsRoutes.policies(r).body).getJSONArray("data");
    }

    private static String version(JSONObject agreement) {
        return agreement.optString("version") + "/" + agreement.optInt("innerVersion");
    }

    /** Whether the list (of id, version, innerVersion) holds every published agreement at its version. */
    private static boolean covers(JSONArray list, JSONArray published) throws Exception {
        outer:
        for (int i = 0; i < published.length(); i++) {
            for (int j = 0; j < list.length(); j++) {
                if (list.getJSONObject(j).getInt("id") == published.getJSONObject(i).getInt("id")
                        && version(list.getJSONObject(j)).equals(version(published.getJSONObject(i)))) {
                    continue outer;
                }
            }
            return false;
        }
        return true;
    }

    private static JSONObject file(JSONArray published) throws Exception {
        return new JSONObject().put("policies", published).put("displayLabels", new JSONObject()
                .put("popupTitle", "Your privacy").put("popupMessage", "Please read and accept our agreements.")
                .put("labelOfAgreeButton", "Confirm").put("labelOfRefuseButton", "Refuse all")
                .put("labelOfAcceptAllButton", "Accept all").put("labelOfMoreInfoButton", "More"));
    }

    /** The consents asked for where the device is: in the EU the analytics one, naming the privacy policy (type 1). */
    private static JSONArray options(PublisherServer.Request r, JSONArray published) throws Exception {
        JSONArray options = new JSONArray();
        for (int i = 0; EU.contains(p(r, "country")) && i < published.length(); i++) {
            if (published.getJSONObject(i).getInt("type") == 1) {
                options.put(new JSONObject().put("id", ANALYTICS).put("label", "Analytics")
                        .put("variables", new JSONObject().put("privacy_policy", published.getJSONObject(i))));
            }
        }
        return options;
    }

    private static JSONArray ids(String list) {
        JSONArray ids = new JSONArray();
        for (String id : list.split(",")) {
            if (!id.isEmpty()) {
                ids.put(id);
            }
        }
        return ids;
    }

    /** 1 signed by the account, 3 accepted (by this device or the account) but not signed, 2 neither. */
    private static PublisherServer.Reply pending(PublisherServer.Request r) throws Exception {
        JSONArray published = published(r);
        JSONObject record = record(r);
        String iggId = member(r);
        Map<?, ?> signed = iggId == null ? Map.of()
                : (Map<?, ?>) S.getOrDefault("policies.signed." + gameId(r) + "." + iggId, Map.of());
        boolean allSigned = true;
        for (int i = 0; i < published.length(); i++) {
            allSigned &= version(published.getJSONObject(i)).equals(signed.get(published.getJSONObject(i).getInt("id")));
        }
        int status = iggId != null && allSigned ? 1 : record != null && covers(record.getJSONArray("policies"), published) ? 3 : 2;
        return reply(0, new JSONObject().put("status", status).put("type", EU.contains(p(r, "country")) ? 3 : 1)
                .put("file", file(published)).put("options", options(r, published))
                .put("positive_ids", record == null ? new JSONArray() : record.getJSONArray("positive_ids"))
                .put("negative_ids", record == null ? new JSONArray() : record.getJSONArray("negative_ids")));
    }

    /** This device accepts the listed agreements (each must be published at that version) with its consents. */
    private static PublisherServer.Reply presign(PublisherServer.Request r) throws Exception {
        JSONArray policies = new JSONArray(p(r, "policies")), published = published(r);
        for (int i = 0; i < policies.length(); i++) {
            if (!covers(published, new JSONArray().put(policies.getJSONObject(i)))) {
                return reply(400, null);
            }
        }
        S.put(deviceKey(r), new JSONObject().put("policies", policies).put("positive_ids", ids(p(r, "positive_ids")))
                .put("negative_ids", ids(p(r, "negative_ids"))).toString());
        return reply(0, null);
    }

    /** The account signs what this device accepted. */
    private static PublisherServer.Reply sign(PublisherServer.Request r) throws Exception {
        String iggId = member(r);
        Object accepted = S.get(deviceKey(r));
        if (iggId == null) {
            return reply(401, null);
        }
        if (accepted == null) {
            return reply(404, null);
        }
        S.put(consentKey(r, "member." + iggId), accepted);
        Map<Integer, String> signed = new HashMap<>();
        JSONArray policies = new JSONObject((String) accepted).getJSONArray("policies");
        for (int i = 0; i < policies.length(); i++) {
            signed.put(policies.getJSONObject(i).getInt("id"), version(policies.getJSONObject(i)));
        }
        S.merge("policies.signed." + gameId(r) + "." + iggId, signed, (a, b) -> {
            Map<Object, Object> all = new HashMap<>((Map<?, ?>) a);
            all.putAll((Map<?, ?>) b);
            return all;
        });
        return reply(0, null);
    }

    /** What the settings show: nothing before any acceptance; where consents are asked, type 2 with them. */
    private static PublisherServer.Reply assigned(PublisherServer.Request r) throws Exception {
        JSONObject record = record(r);
        if (record == null) {
            return reply(0, null);
        }
        JSONArray published = published(r), options = options(r, published);
        return reply(0, new JSONObject().put("type", options.length() > 0 ? 2 : 1).put("file", file(published))
                .put("options", options).put("entry_label", "Privacy settings")
                .put("positive_ids", record.getJSONArray("positive_ids")).put("negative_ids", record.getJSONArray("negative_ids")));
    }

    /** New consents for the account's record and this device's (whichever exist). */
    private static PublisherServer.Reply consent(PublisherServer.Request r) throws Exception {
        String iggId = member(r);
        boolean found = false;
        for (String key : new String[] {iggId == null ? null : consentKey(r, "member." + iggId), deviceKey(r)}) {
            Object record = key == null ? null : S.get(key);
            if (record != null) {
                found = true;
                S.put(key, new JSONObject((String) record).put("positive_ids", ids(p(r, "positive_ids")))
                        .put("negative_ids", ids(p(r, "negative_ids"))).toString());
            }
        }
        return reply(found ? 0 : 404, null);
    }

    /** The account's age state: status 1 for a verified adult; a pop-up (when asked for) for anyone else. */
    private static PublisherServer.Reply adult(PublisherServer.Request r, String page, int popUpForMinors) throws Exception {
        String iggId = member(r);
        if (iggId == null) {
            return reply(401, null);
        }
        boolean adult = Boolean.TRUE.equals(S.get("realname.adult." + gameId(r) + "." + iggId));
        String url = "http://" + r.host + "/policies/v2/" + page + "/page?g_id=" + gameId(r) + "&m_id=" + iggId;
        return reply(0, new JSONObject().put("status", adult ? 1 : 0).put("pop_up", adult ? 0 : popUpForMinors)
                .put("pop_up_url", url).put("verification_url", url));
    }
}
