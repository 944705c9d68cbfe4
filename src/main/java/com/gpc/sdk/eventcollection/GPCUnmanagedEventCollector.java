/*
 * Builds one form request for each event and sends it through the SDK's service call, signed with
 * the shared SDK instance's game id and secret key. The outcome is only written to the log, so
 * push hands no result back to its caller.
 */
package com.gpc.sdk.eventcollection;

import android.util.Log;

import com.gpc.sdk.eventcollection.bean.GPCEventEscalation;
import com.gpc.sdk.eventcollection.bean.GPCEventImportance;
import com.gpc.sdk.eventcollection.bean.GPCEventValue;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sends each pushed event at once to the publisher's event service, a signed UMS POST to /client/event
 * for the SDK's game: its name, its values as a JSON object, its importance and escalation.
 */
public class GPCUnmanagedEventCollector {
    private static final String TAG = "GPCEventCollector";

    /**
     * The name is used both as a parameter and in the log line. Importance and escalation are
     * dereferenced here and are sent by their enum constant names, such as IMPORTANT and LEVEL_1.
     */
    public void push(final String name, GPCEventValue value, GPCEventImportance importance, GPCEventEscalation escalation) {
        DRARIZO sdk = DRARIZO.sharedInstance();
        HashMap<String, String> params = new HashMap<>();
        params.put("event", name);
        // The value map becomes a single JSON object string; for example, a value holding level=3
        // is sent as {"level":"3"}.
        params.put("value", new JSONObject(value).toString());
        params.put("importance", importance.name());
        params.put("escalation", escalation.name());
        // The URL is built for the UMS rule at path /client/event from the application. The finish
        // listener logs the event name with the error code, or with the raw response when no error
        // occurred.
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(sdk.getApplication(), IGGRuleType.UMS, "/client/event"))
                .method(IGGServiceRequest.RequestMethod.POST)
                .parameters(params)
                .requestFinishListener((e, response) -> Log.i(TAG, name + (e.isOccurred() ? " not sent: " + e.getCode() : " sent: " + response)))
                .build();
        // Each push creates a new service call, signed with the game id and secret key, and passes
        // the legacy CGI request object with the request.
        new IGGServiceCall(sdk.getApplication(), sdk.getGameId(), sdk.getSecretKey()).call(request, new IGGCGIServiceLegacyRequest());
    }
}
