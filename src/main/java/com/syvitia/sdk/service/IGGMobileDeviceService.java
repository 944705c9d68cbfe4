/*
 * Registers and removes a device's push token and reports the state of pushed messages, each as a
 * POST to a UMS path. Each public call fills a map of form parameters and hands it to post. post
 * resolves the UMS URL builder for that path and sends the request through IGGServiceCall with the
 * SDK's secret key and a legacy CGI request. It then turns the reply into one IGGException for the
 * caller's listener, whose callback is adapted to the private Finish by a method reference.
 */
package com.syvitia.sdk.service;

import android.content.Context;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The publisher's push registration service: a device's push token for a player, and the state of
 * the messages pushed to it. Signed UMS calls; each listener gets the outcome as an IGGException
 * (a transport failure's code, else the reply's error code, "0" for success).
 */
public class IGGMobileDeviceService {
    private static final String TAG = "IGGMobileDeviceService";

    public interface DeviceRegistrationListener {
        void onDeviceRegistrationFinished(IGGException ex);
    }

    public interface DeviceUnregistrationListener {
        void onDeviceUnregistrationFinished(IGGException ex);
    }

    public interface MessageMarkingListener {
        void onMessageMarkingFinished(IGGException e);
    }

    private interface Finish {
        void onFinished(IGGException e);
    }

    public void registerDevice(String pushType, String regId, String oldRegId, String iggId, String adId,
                               DeviceRegistrationListener listener) {
        // Fills in the SDK's application and game id, then delegates to the overload below.
        registerDevice(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), pushType,
                regId, oldRegId, iggId, adId, listener);
    }

    /** For a game id other than the SDK's; oldRegId, when not empty, is the token this one replaces. */
    public void registerDevice(Context context, String gameId, String pushType, String regId, String oldRegId,
                               String iggId, String adId, final DeviceRegistrationListener listener) {
        // HashMap accepts null values, so a null oldRegId or adId still becomes an entry here.
        HashMap<String, String> params = new HashMap<>();
        params.put("push_type", pushType);
        params.put("reg_id", regId);
        params.put("old_reg_id", oldRegId);
        params.put("iggid", iggId);
        params.put("ad_id", adId);
        post(context, gameId, "/client/push/device", params, listener::onDeviceRegistrationFinished);
    }

    public void unregisterDevice(String regId, final DeviceUnregistrationListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("reg_id", regId);
        post(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(),
                "/client/push/device/deletion", params, listener::onDeviceUnregistrationFinished);
    }

    /** Sets the state of a pushed message (IGGMessageMarker: "2" delivered, "3" opened, "5" seen in the game). */
    public void markMessage(String messageId, String state, final MessageMarkingListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("m_qid", messageId);
        params.put("state", state);
        post(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(),
                "/client/push/message/state", params, listener::onMessageMarkingFinished);
    }

    private void post(Context context, String gameId, String path, HashMap<String, String> params, final Finish finish) {
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(context, IGGRuleType.UMS, path))
                .method(IGGServiceRequest.RequestMethod.POST)
                .parameters(params)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String response) {
                        Log.i(TAG, path + " rawResponse:" + response);
                        // A transport failure goes to the listener unchanged, and the body is not
                        // parsed.
                        if (e.isOccurred()) {
                            finish.onFinished(e);
                            return;
                        }
                        try {
                            // The reply must carry error.code as an int. For example,
                            // {"error":{"code":0}} gives noneException, and {"error":{"code":120}}
                            // gives exception("120").
                            int code = new JSONObject(response).getJSONObject("error").getInt("code");
                            finish.onFinished(code == 0 ? IGGException.noneException() : IGGException.exception(String.valueOf(code)));
                        } catch (Exception ex) {
                            // A body that is not JSON or lacks error.code, including a null
                            // response, reports code "5001".
                            finish.onFinished(IGGException.exception("5001"));
                        }
                    }
                })
                .build();
        // A new IGGServiceCall is built for each request from the given game id and the SDK's
        // secret key; only the listener set on the request sees the outcome.
        new IGGServiceCall(context, gameId, DRARIZO.sharedInstance().getSecretKey()).call(request, new IGGCGIServiceLegacyRequest());
    }
}
