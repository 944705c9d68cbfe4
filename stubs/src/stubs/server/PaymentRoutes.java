/*
 * Stand-in for the publisher's payment service and payment gateway: the paths the SDK's payment code
 * calls. The shop is what STATE holds for a game and channel; purchase limits are kept per member and
 * per device; order serials are issued for items on sale and kept; the gateway keeps each purchase
 * submitted to it and answers how far delivery has got: the first submission is acknowledged (0), the
 * next finds it processing (1), later ones delivered (2). It cannot check a store's signature (it has
 * no store key); it refuses a form that does not hold a whole purchase (for Google Play: purchase data
 * with an orderId and a Base64 signature).
 * STATE: "pay.items.<gameId>.<channel>" -> JSON array text of the items on sale ({"id", "product_id"}, and
 * "category", "price", "prices" where a shop has them);
 * "pay.limit.user.<gameId>.<iggId>", "pay.limit.device.<gameId>.<IGG-UDID>" -> Boolean;
 * "pay.sn.<sn>" -> the order's query; "pay.order.<store>.<purchase id>" -> Integer submissions;
 * "pay.profile" -> List of the seconds_cost of each profile report.
 */
package stubs.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class PaymentRoutes {
    private static final Map<String, Object> STATE = PublisherServer.STATE;

    private PaymentRoutes() {}

    static void register() {
        PublisherServer.route("/api/items.php", PaymentRoutes::items);
        PublisherServer.route("/api/report.php", PaymentRoutes::profile);
        PublisherServer.route("/api/*", PaymentRoutes::orderSerial);
        for (String store : new String[] {"android", "cafebazaar", "amazon_mobile", "tstore"}) {
            PublisherServer.route("/" + store + "/callback.php", r -> gateway(store, r));
        }
    }

    /** The items on sale to m_id in p_name, with the member's and the device's (IGG-UDID) purchase limits. */
    private static PublisherServer.Reply items(PublisherServer.Request r) throws Exception {
        String game = r.query.get("g_id"), member = r.query.get("m_id");
        Object items = STATE.get("pay.items." + game + "." + r.query.get("p_name"));
        if (member == null || !member.matches("\\d+")) {
            return PublisherServer.Reply.json(error(400, "m_id is no IGG ID").toString());
        } else if (items == null) {
            return PublisherServer.Reply.json(error(1, "no shop for this game and channel").toString());
        }
        boolean check = "1".equals(r.query.get("limitcheck"));
        JSONObject data = new JSONObject()
                .put("user_limit", check && Boolean.TRUE.equals(STATE.get("pay.limit.user." + game + "." + member)))
                .put("device_limit", check && Boolean.TRUE.equals(STATE.get("pay.limit.device." + game + "." + r.header("IGG-UDID"))))
                .put("card_data", items.toString());
        return PublisherServer.Reply.json(error(0, null).put("data", data).toString());
    }

    /** /api/<channel>/order_sn.php: a new order serial for amount (> 0) of an item on sale in the channel. */
    private static PublisherServer.Reply orderSerial(PublisherServer.Request r) throws Exception {
        String[] path = r.path.split("/");
        if (path.length != 4 || !"order_sn.php".equals(path[3])) {
            return new PublisherServer.Reply(404, "no such path: " + r.path);
        }
        String game = r.query.get("g_id");
        JSONArray items = new JSONArray(String.valueOf(STATE.getOrDefault("pay.items." + game + "." + path[2], "[]")));
        boolean onSale = false;
        for (int i = 0; i < items.length(); i++) {
            onSale |= items.getJSONObject(i).optString("id").equals(r.query.get("item_id"));
        }
        String amount = r.query.getOrDefault("amount", ""), member = r.query.getOrDefault("u_id", "");
        if (!onSale || !amount.matches("0*[1-9]\\d*") || !member.matches("\\d+")) {
            return PublisherServer.Reply.json(new JSONObject().put("code", "1").put("msg", "no such item, amount or member").toString());
        }
        String sn = game + "-" + STATE.merge("pay.lastSn", 1L, (a, b) -> (Long) a + 1);
        STATE.put("pay.sn." + sn, new HashMap<>(r.query));
        return PublisherServer.Reply.json(new JSONObject().put("code", "0").put("sn", sn).toString());
    }

    /**
     * A store's callback.php: the purchase's delivery state as a code, and X-IGG-DIRECTIVES with the
     * seconds to wait before asking again (30 acknowledged, 15 processing, 0 delivered), asking for a
     * profile report when the purchase is first found delivered. (The JDK server sends the header's name
     * as X-igg-directives; only a client with case-insensitive header names, as Android's, reads it.)
     */
    private static PublisherServer.Reply gateway(String store, PublisherServer.Request r) throws Exception {
        Map<String, String> form = r.form();
        String purchase = purchaseId(store, form);
        if (purchase == null || !form.getOrDefault("u_id", "").matches("\\d+")) {
            return PublisherServer.Reply.json(new JSONObject().put("code", "-1").put("msg", "not a whole purchase").toString());
        }
        int submissions = (Integer) STATE.merge("pay.order." + store + "." + purchase, 1, (a, b) -> (Integer) a + 1);
        int code = Math.min(submissions - 1, 2);
        JSONObject directives = new JSONObject().put("report_profile", submissions == 3)
                .put("retry_interval", String.valueOf((2 - code) * 15));
        return PublisherServer.Reply.json(new JSONObject().put("code", String.valueOf(code)).toString())
                .header("X-IGG-DIRECTIVES", directives.toString());
    }

    /** The id of the purchase a store's form holds, or null when it holds no whole purchase. */
    private static String purchaseId(String store, Map<String, String> form) {
        switch (store) {
            case "amazon_mobile":
                return present(form.get("amazon_user_id")) && "2".equals(form.get("v")) ? present(form.get("receipt_id"), null) : null;
            case "tstore":
                return present(form.get("signdata")) ? present(form.get("txid"), null) : null;
            default: // Google Play and Bazaar (and the cash shop's callback): the signed purchase data
                try {
                    String signature = form.get("signature");
                    Base64.getDecoder().decode(signature); // throws unless it is Base64
                    return present(signature) ? present(new JSONObject(form.get("signed_data")).getString("orderId"), null) : null;
                } catch (Exception e) {
                    return null;
                }
        }
    }

    private static boolean present(String value) {
        return value != null && !value.isEmpty();
    }

    private static String present(String value, String otherwise) {
        return present(value) ? value : otherwise;
    }

    /** /api/report.php?id=profile: keeps the seconds a transaction took to complete. */
    @SuppressWarnings("unchecked")
    private static PublisherServer.Reply profile(PublisherServer.Request r) throws Exception {
        if (!"profile".equals(r.query.get("id"))) {
            return PublisherServer.Reply.json(error(1, "no such report").toString());
        }
        String seconds = new JSONObject(r.body).getJSONObject("transaction_completion").getString("seconds_cost");
        Double.parseDouble(seconds);
        List<String> reports = (List<String>) STATE.computeIfAbsent("pay.profile", k -> new CopyOnWriteArrayList<String>());
        reports.add(seconds);
        return PublisherServer.Reply.json(error(0, null).put("data", new JSONObject().put("reports", reports.size())).toString());
    }

    private static JSONObject error(int code, String message) throws Exception {
        JSONObject error = new JSONObject().put("code", code);
        if (message != null) {
            error.put("message", message);
        }
        return new JSONObject().put("error", error);
    }
}
