/*
 * Runs the SDK's request code against PublisherServer. It covers signed UMS posts through
 * IGGServiceCall, plain GET and JSON POST through IGGService, legacy CGI requests with their retry
 * chain, IGGServiceClient REST calls and the foreground tracker. Callbacks store their results in
 * AtomicReferences, and the tests read them back through await. A request signed with the wrong
 * key is expected to come back as error 6000. The helpers umsPost, get, policies and listener
 * build each request, so the tests differ only in their inputs.
 */
package com.syvitia.sdk.service.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.SdkCase;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.backgroundcheck.IGGBaseApplication;
import com.syvitia.util.backgroundcheck.SDKBackgroundUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.PublisherServer;

/** The SDK core's request code against the publisher-server stand-in (run under the stub-server lock). */
public class ServiceRequestTest extends SdkCase {

    @Test
    public void signedUmsCallFallsThroughTheHttpsPrefixAndGetsTheReply() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // A space, a plus sign, a slash and a non-ASCII letter check that parameters survive
        // encoding and signing.
        params.put("device_name", "Pixel 8+ / é");
        Object[] reply = umsPost(KEY, params);
        assertTrue(((IGGException) reply[0]).isNone());
        JSONObject data = new JSONObject((String) reply[1]).getJSONObject("data");
        assertFalse(data.getString("iggid").isEmpty());
        // A guest login reply: data holds a non-empty iggid and a token_info of type guest.
        assertEquals("guest", data.getJSONObject("token_info").getString("type"));
    }

    @Test
    public void umsCallSignedWithAnotherKeyIsRefused() throws Exception {
        Object[] reply = umsPost("not-the-game-key", new HashMap<>());
        // A key mismatch comes back as error 6000, with no response passed on.
        assertEquals("6000", ((IGGException) reply[0]).getCode());
        assertNull(reply[1]);
    }

    private Object[] umsPost(String key, HashMap<String, String> params) {
        // The UMS builder for the guest path supplies an ordered list of prefixes that the call
        // falls through.
        IGGServiceURLBuilder urls = IGGServiceURLBuilderManager.sharedInstance()
                .getServiceURLBuilder(app, IGGRuleType.UMS, "/client/member/guest");
        // The first default prefix is https, which nothing answers on this machine.
        assertTrue(urls.getPrefixes().get(0).startsWith("https://"));
        AtomicReference<Object[]> done = new AtomicReference<>();
        // The listener stores the error and the response together, so a caller can check both from
        // one array.
        new IGGServiceCall(app, GAME, key).call(new IGGServiceRequest.Builder().serviceURLBuilder(urls).parameters(params)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener((e, response) -> done.set(new Object[] {e, response})).build(),
                new IGGCGIServiceLegacyRequest());
        return await(done);
    }

    @Test
    public void serviceGetCarriesTheDefaultHeadsToTheRealNameState() throws Exception {
        PublisherServer.STATE.put("ums.token.tok-42", "42");
        PublisherServer.STATE.put("realname." + GAME + ".42", 1);
        PublisherServer.STATE.put("realname.adult." + GAME + ".42", true);
        String url = IGGURLHelper.getRealNameVerificationURL("tok-42", "42", GAME);
        // State 1 and adult true are seeded above. is_adult arrives as the number 1, not a
        // boolean.
        JSONObject reply = new JSONObject(get(url, new IGGDefaultRequestHeaders()));
        assertEquals(0, reply.getJSONObject("error").getInt("code"));
        assertEquals(1, reply.getJSONObject("data").getInt("state"));
        assertEquals(1, reply.getJSONObject("data").getInt("is_adult"));
        // Without the heads the service does not know the calling game.
        assertEquals(400, new JSONObject(get(url, null)).getJSONObject("error").getInt("code"));
    }

    private String get(String url, IGGService.HeaderDelegate heads) {
        AtomicReference<String> done = new AtomicReference<>();
        // Collapses the callback into one string: the body on success, otherwise "failed " plus
        // the code. A failure therefore shows up as a JSON parse error in the caller.
        new IGGService().getRequest(url, null, 10000, heads, (e, headers, response) -> done.set(e.isNone() ? response : "failed " + e.getCode()));
        return await(done);
    }

    @Test
    public void postJsonSendsNonAsciiTextAsUtf8() {
        AtomicReference<String> received = new AtomicReference<>();
        // The route records the raw body, so the assertion sees the text exactly as the server
        // decoded it.
        PublisherServer.route("/api/json-echo.php", r -> {
            received.set(r.body);
            return PublisherServer.Reply.json("{}");
        });
        AtomicReference<IGGException> done = new AtomicReference<>();
        new IGGService().postJSONRequest("http://api.gamma.example/api/json-echo.php", "{\"name\":\"Émile\"}",
                (e, status, response) -> done.set(e));
        assertTrue(await(done).isNone());
        // The accented letter must arrive unchanged, which fails if the body is sent in a
        // non-UTF-8 charset.
        assertEquals("{\"name\":\"Émile\"}", received.get());
    }

    @Test
    public void legacyCgiPostRetriesOnTheHttpPrefixWithItsHeads() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // The space and ampersand would split or alter the parameter if the value were not
        // encoded.
        params.put("nick", "a b&c");
        HashMap<String, String> heads = new HashMap<>();
        heads.put("IGG-GameId", GAME);
        AtomicReference<Object[]> done = new AtomicReference<>();
        new IGGCGIServiceLegacyRequest().legacyPost("/cgi/profile.php", params, heads,
                IGGServiceRequest.RequestType.UNFLAT_STRUCT, (e, json) -> done.set(new Object[] {e, json}));
        Object[] reply = await(done);
        assertTrue(((IGGException) reply[0]).isNone());
        // An UNFLAT_STRUCT reply puts the echoed row under result.0, and the game header arrives
        // with a lower-cased name, igg-gameid.
        JSONObject row = new JSONObject((String) reply[1]).getJSONObject("result").getJSONObject("0");
        assertEquals("a b&c", row.getString("nick"));
        assertEquals(GAME, row.getString("igg-gameid"));
    }

    @Test
    public void legacyCgiGetGivesUpAfterItsFourAttempts() {
        AtomicReference<IGGException> done = new AtomicReference<>();
        // The server has no page at this path, so every attempt in the chain fails.
        new IGGCGIServiceLegacyRequest().legacyGet("/nowhere.php", new HashMap<>(), new HashMap<>(),
                IGGServiceRequest.RequestType.GENERAL, (e, json) -> done.set(e));
        // The last attempt (http standby) reached the server and was refused; a chain that had
        // stopped at the first (https) attempt would report no connection (4000).
        assertEquals("6000", await(done).getCode());
    }

    @Test
    public void cgiGetFlatGivesTheResultAndUnflatItsFirstRow() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", "7");
        IGGCGIRequestRetryService retry = new IGGCGIRequestRetryService();
        AtomicReference<JSONObject> flat = new AtomicReference<>();
        AtomicReference<JSONObject> unflat = new AtomicReference<>();
        // The same request is made twice. The flat listener gets the whole result keyed by row
        // index, and the unflat one gets row 0 itself.
        retry.getCGIRequestForFlatStruct(IGGURLHelper.getCGIURL("/cgi/item.php"), params, new HashMap<>(),
                (e, json, text) -> flat.set(json));
        retry.getCGIRequestForUnflatStruct(IGGURLHelper.getCGIURL("/cgi/item.php"), params, new HashMap<>(),
                (e, json, text) -> unflat.set(json));
        assertEquals("7", await(flat).getJSONObject("0").getString("id"));
        assertEquals("7", await(unflat).getString("id"));
    }

    @Test
    public void serviceClientSignsOverItsRestDomainPath() throws Exception {
        AtomicReference<Object> done = new AtomicReference<>();
        // Null params and headers. The path is resolved against the domain and version that the
        // anonymous subclass returns.
        policies(KEY).getResource("index/policies", null, null, listener(done));
        JSONArray agreements = ((JSONObject) await(done)).getJSONArray("data");
        assertEquals(2, agreements.length());
        assertEquals(1, agreements.getJSONObject(0).getInt("id"));

        AtomicReference<Object> refused = new AtomicReference<>();
        policies("not-the-game-key").getResource("index/policies", null, null, listener(refused));
        // With the wrong key, onFail receives 6000 as an int, unlike the String codes of
        // IGGException above.
        assertEquals(6000, await(refused));
    }

    private static IGGServiceClient policies(String key) {
        // Overrides the domain and API version so the client targets the policies API at version
        // 1.0.
        return new IGGServiceClient(GAME, key) {
            @Override
            protected String getRestDomain() {
                return IGGURLHelper.getIGGPoliciesApi();
            }

            @Override
            protected String getApiVersion() {
                return "1.0";
            }
        };
    }

    private static IGGServiceClient.ResponseListener listener(AtomicReference<Object> done) {
        // onSuccess and onBusinessError store the JSON and onFail stores the int code, so the test
        // tells the outcomes apart by type.
        return new IGGServiceClient.ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                done.set(response);
            }

            @Override
            public void onBusinessError(int code, JSONObject response) {
                done.set(response);
            }

            @Override
            public void onFail(int errorCode) {
                done.set(errorCode);
            }
        };
    }

    @Test
    public void foregroundFollowsTheStartedActivities() {
        // Registered twice on purpose. If that counted each activity twice, stopping the one
        // activity would leave the app in the foreground and the last assertion would fail.
        IGGBaseApplication.onApplicationCreate(app);
        IGGBaseApplication.onApplicationCreate(app);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(SDKBackgroundUtil.isDRARIZOAppInForeground(app));
        // Pause, then stop, moves the only started activity out of the foreground.
        activity.pause().stop();
        assertFalse(SDKBackgroundUtil.isDRARIZOAppInForeground(app));
    }
}
