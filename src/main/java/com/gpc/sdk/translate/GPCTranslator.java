/*
 * Each translateText call sends one text, with the current source and target languages, as a
 * "text" resource creation. It then parses the translations array from the reply's data object
 * into a translation set. The languages are plain fields read at call time, so changing them
 * affects only later calls. A reply with no translations array goes down the same failure path as
 * a transport error, and failures hand back the one-element source list.
 */
package com.gpc.sdk.translate;

import android.net.Uri;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGServiceClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Translates texts through the publisher's translation service, from a source ("auto": detected) to a target language. */
public class GPCTranslator extends IGGServiceClient {
    private String sourceLanguage = "auto";
    /**
     * Empty until setTargetLanguage is called, and sent as it is.
     */
    private String targetLanguage = "";

    public GPCTranslator() {
        super(DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
    }

    @Override
    protected String getRestDomain() {
        return IGGURLHelper.getTranslationAPI();
    }

    @Override
    protected String getApiVersion() {
        return "1.0";
    }

    public void setSourceLanguage(String language) {
        sourceLanguage = language;
    }

    public void setTargetLanguage(String language) {
        targetLanguage = language;
    }

    public void translateText(GPCTranslationSource source, final GPCTranslatorListener listener) {
        // The source is wrapped in a list so the failure callbacks can hand back what was not
        // translated.
        final List<GPCTranslationSource> sources = Collections.singletonList(source);
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("source", sourceLanguage);
        parameters.put("target", targetLanguage);
        // Sent escaped: the form body goes as written.
        parameters.put("text", Uri.encode(source.getText()));
        createResource("text", parameters, null, new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                JSONArray texts = data == null ? null : data.optJSONArray("translations");
                // A reply with no data or no translations array is treated as failure code 5001.
                // It goes through the onFail below, so the listener gets 340101 with "20".
                if (texts == null) {
                    onFail(5001);
                    return;
                }
                List<GPCTranslation> translations = new ArrayList<>();
                // Translations keep the reply's order, so getByIndex(0) returns the text for the
                // single source.
                for (int i = 0; i < texts.length(); i++) {
                    translations.add(new GPCTranslation(texts.optJSONObject(i).optString("text")));
                }
                // A type of "error" in data marks the set ERROR, and any other or missing type
                // gives NORMAL; the texts are kept either way.
                listener.onTranslated(new GPCTranslationSet("error".equals(data.optString("type"))
                        ? DRARIZOConstant.IGGTranslationType.ERROR : DRARIZOConstant.IGGTranslationType.NORMAL, translations));
            }

            @Override
            public void onBusinessError(int code, JSONObject response) {
                // Business error: the service's code goes with 340104 and "10", while a transport
                // failure below uses 340101 and "20".
                listener.onFailed(IGGExceptionUtils.instantiatedIGGException("340104", "10", code), sources);
            }

            @Override
            public void onFail(int code) {
                listener.onFailed(IGGExceptionUtils.instantiatedIGGException("340101", "20", code), sources);
            }
        });
    }
}
