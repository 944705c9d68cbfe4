/*
 * Each public call builds its own parameter map and hands it to request. request adds the shared
 * fields, chooses GET or POST, and turns each of the service's three kinds of answer into either a
 * parsed result or an IGGException numbered by the call's series. The static helpers file,
 * agreement, options and ids map the answer's JSON onto the SDK's beans, and policies turns a file
 * back into JSON for the presign calls. Each listener hears exactly one outcome per request, from
 * inside the response callbacks.
 */
package com.gpc.sdk.agreementsigning;

import android.text.TextUtils;

import com.gpc.sdk.agreementsigning.bean.GPCAgreementSigningGuardianVerification;
import com.gpc.sdk.agreementsigning.bean.GPCAgreementSigningInSetting;
import com.gpc.sdk.agreementsigning.bean.GPCAgreementSigningOption;
import com.gpc.sdk.agreementsigning.bean.GPCCOPPAStatus;
import com.gpc.sdk.agreementsigning.bean.GPCGuardianVerificationChildhood;
import com.gpc.sdk.agreementsigning.listener.GPCCheckAgreementsPendingSigningListener;
import com.gpc.sdk.agreementsigning.listener.GPCCheckCOPPAStatusListener;
import com.gpc.sdk.agreementsigning.listener.GPCGuardianVerificationRequestListener;
import com.gpc.sdk.agreementsigning.listener.GPCRestoreAssignedAgreementsListener;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.agreementsigning.IGGSigningListener;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreement;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile;
import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningStatus;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGServiceClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The policies service's V2 paths for the agreements of one code key. Every request names the device
 * (its IGG heads), the player when a session is stored (access_token), the SDK's language and the
 * device's country, by which the service tells which consents the law there asks for. Failures come
 * back as 3206xx (check), 3207xx (restore), 3208xx (sign, consent), 3209xx (COPPA), 3210xx
 * (guardian): xx01 no answer, xx03 an unreadable one, xx04 the service's refusal (its code beneath).
 */
public class GPCAgreementSigningImpl extends IGGServiceClient implements GPCAgreementSigning, GPCAgreementSigningV2 {
    /**
     * Sent as code_key on every request and fixed for this object's life.
     */
    private final String codeKey;

    public GPCAgreementSigningImpl(String codeKey) {
        // The service client takes the SDK's game id and secret key once, here, when this object
        // is built.
        super(DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        this.codeKey = codeKey;
    }

    @Override
    protected String getRestDomain() {
        // Every path below is relative to the policies API host and is sent under API version 2.0.
        return IGGURLHelper.getIGGPoliciesApi();
    }

    @Override
    protected String getApiVersion() {
        return "2.0";
    }

    /** What one request does with a successful answer's data; a JSONException reports xx03. */
    private interface DataHandler {
        void handle(JSONObject data) throws JSONException;
    }

    /**
     * series is the four-digit prefix of the call's error codes. For example, 3206 for the pending
     * check yields 320601, 320603 or 320604. post chooses createResource over getResource.
     */
    private void request(boolean post, String path, HashMap<String, String> parameters, final String series,
                         final DataHandler onData, final ErrorHandler onError) {
        // These four entries overwrite any caller value under the same names, so callers add only
        // their own fields.
        parameters.put("code_key", codeKey);
        // The session is restored on each request, so the token is the one stored at that moment,
        // not when this object was made.
        parameters.put("access_token", IGGSession.restoreAsCurrent().getAccesskey());
        parameters.put("lang", DRARIZO.sharedInstance().getLanguage());
        // This is the device locale's region, e.g. "DE" for de_DE, not the SDK language; it is an
        // empty string when the locale names no region.
        parameters.put("country", Locale.getDefault().getCountry());
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // data is null when the answer holds no object under that name; only
                    // restoreAssignedAgreements treats that as a valid answer.
                    onData.handle(response.optJSONObject("data"));
                } catch (JSONException e) {
                    // A parse failure carries series+03 with the fixed code 5001, e.g. 320603 for
                    // a malformed pending answer.
                    onError.handle(IGGExceptionUtils.instantiatedIGGException(series + "03", "20", 5001));
                }
            }

            @Override
            public void onBusinessError(int code, JSONObject response) {
                // The service's own code is kept underneath, e.g. a refused sign call gives 320804
                // over that code.
                onError.handle(IGGExceptionUtils.instantiatedIGGException(series + "04", "10", code));
            }

            @Override
            public void onFail(int code) {
                // Transport failures carry the client's code under series+01.
                onError.handle(IGGExceptionUtils.instantiatedIGGException(series + "01", "20", code));
            }
        };
        if (post) {
            createResource(path, parameters, null, listener);
        } else {
            getResource(path, parameters, null, listener);
        }
    }

    private interface ErrorHandler {
        void handle(IGGException exception);
    }

    @Override
    public void checkAgreementsPendingSigning(final GPCCheckAgreementsPendingSigningListener listener) {
        // The whole check fails with 320603 if any of status, type, file, options or the two id
        // lists is missing.
        request(false, "v2/pending", new HashMap<>(), "3206", data -> {
            IGGAgreementSigningStatus status = new IGGAgreementSigningStatus();
            status.setIGGAgreementSigningStatusValue(data.getInt("status"));
            status.setType(data.getInt("type"));
            status.setAgreementSigningFile(file(data.getJSONObject("file")));
            status.setAgreementOptions(options(data.getJSONArray("options")));
            listener.onSuccess(status, ids(data, "positive_ids"), ids(data, "negative_ids"));
        }, listener::onFailure);
    }

    @Override
    public void presignedEUSpecialConditions(IGGAgreementSigningFile file, List<String> positiveIds, List<String> negativeIds) {
        HashMap<String, String> parameters = new HashMap<>();
        // The agreements go as the JSON list that policies builds. The ids go comma-joined, e.g.
        // ["a","b"] becomes a,b, and an empty list becomes an empty string.
        parameters.put("policies", policies(file));
        parameters.put("positive_ids", TextUtils.join(",", positiveIds));
        parameters.put("negative_ids", TextUtils.join(",", negativeIds));
        request(true, "v2/presign", parameters, "3208", data -> { }, e -> { });
    }

    @Override
    public void presigned(IGGAgreementSigningFile file) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("policies", policies(file));
        request(true, "v2/presign", parameters, "3208", data -> { }, e -> { });
    }

    @Override
    public void sign(final IGGSigningListener listener) {
        // Success reaches the same onSigned as failure, carrying IGGException.noneException(), so
        // the listener tells them apart by the exception.
        request(true, "v2/sign", new HashMap<>(), "3208", data -> listener.onSigned(IGGException.noneException()),
                listener::onSigned);
    }

    @Override
    public void restoreAssignedAgreements(final GPCRestoreAssignedAgreementsListener listener) {
        request(false, "v2/assigned", new HashMap<>(), "3207", data -> {
            // Null data means nothing is assigned; the listener then gets three nulls rather than
            // an error.
            if (data == null) {
                listener.onSuccess(null, null, null);
                return;
            }
            // entry_label is required here, though the pending answer does not carry it.
            listener.onSuccess(new GPCAgreementSigningInSetting(data.getInt("type"), file(data.getJSONObject("file")),
                    options(data.getJSONArray("options")), data.getString("entry_label")),
                    ids(data, "positive_ids"), ids(data, "negative_ids"));
        }, listener::onFailure);
    }

    @Override
    public void updateUserConsent(List<String> positiveIds, List<String> negativeIds, final IGGSigningListener listener) {
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("positive_ids", TextUtils.join(",", positiveIds));
        parameters.put("negative_ids", TextUtils.join(",", negativeIds));
        request(true, "v2/consent", parameters, "3208", data -> listener.onSigned(IGGException.noneException()),
                listener::onSigned);
    }

    /** A page to show comes with the session's single-sign-on token for it. */
    @Override
    public void checkCOPPAStatus(final GPCCheckCOPPAStatusListener listener) {
        request(false, "v2/coppa", new HashMap<>(), "3209", data -> {
            final int popUp = data.getInt("pop_up");
            final String url = data.getString("pop_up_url");
            // Only pop_up 1 needs a page token. Any other value succeeds at once with an empty
            // token string, e.g. pop_up 0 gives GPCCOPPAStatus(0, url, "").
            if (popUp != 1) {
                listener.onSuccess(new GPCCOPPAStatus(popUp, url, ""));
                return;
            }
            // The token is asked for the session stored now, under the scope name COPPA. A failure
            // here reaches the listener as is, outside the 3209 series.
            IGGSession.restoreAsCurrent().requestSSOTokenForWeb("COPPA", (e, token) -> {
                if (e.isOccurred()) {
                    listener.onFailure(e);
                } else {
                    listener.onSuccess(new GPCCOPPAStatus(popUp, url, token));
                }
            });
        }, listener::onFailure);
    }

    @Override
    public void requestGuardianVerificationState(final GPCGuardianVerificationRequestListener listener) {
        // Both outcomes use onResponse: success pairs noneException with the parsed state, and
        // failure pairs the error with null.
        request(false, "v2/guardian", new HashMap<>(), "3210", data -> listener.onResponse(IGGException.noneException(),
                new GPCAgreementSigningGuardianVerification(new GPCGuardianVerificationChildhood(
                        data.getInt("status"), data.getString("verification_url")))),
                e -> listener.onResponse(e, null));
    }

    private static IGGAgreementSigningFile file(JSONObject json) throws JSONException {
        IGGAgreementSigningFile file = new IGGAgreementSigningFile();
        List<IGGAgreement> agreements = new ArrayList<>();
        // Agreements keep the order of the policies array.
        JSONArray list = json.getJSONArray("policies");
        for (int i = 0; i < list.length(); i++) {
            agreements.add(agreement(list.getJSONObject(i)));
        }
        file.setAgreements(agreements);
        // All six labels are required; one missing fails the whole parse with xx03.
        JSONObject labels = json.getJSONObject("displayLabels");
        file.setLocalizedTitle(labels.getString("popupTitle"));
        file.setLocalizedCaption(labels.getString("popupMessage"));
        file.setLocalizedAction(labels.getString("labelOfAgreeButton"));
        file.setLocalizedActionRefuse(labels.getString("labelOfRefuseButton"));
        file.setLocalizedActionAcceptionAll(labels.getString("labelOfAcceptAllButton"));
        file.setLocalizedActionMoreInfo(labels.getString("labelOfMoreInfoButton"));
        return file;
    }

    /**
     * All seven fields are required; getInt also accepts numeric strings for id, type and
     * innerVersion.
     */
    private static IGGAgreement agreement(JSONObject json) throws JSONException {
        return new IGGAgreement(json.getInt("id"), json.getString("title"), json.getInt("type"), json.getString("version"),
                json.getString("url"), json.getString("typeLabel"), json.getInt("innerVersion"));
    }

    /** Each option: its label and the agreements it names, by name. */
    private static List<GPCAgreementSigningOption> options(JSONArray json) throws JSONException {
        List<GPCAgreementSigningOption> options = new ArrayList<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject option = json.getJSONObject(i);
            // LinkedHashMap keeps the variables in the order keys() yields them.
            Map<String, IGGAgreement> variables = new LinkedHashMap<>();
            JSONObject names = option.getJSONObject("variables");
            for (java.util.Iterator<String> it = names.keys(); it.hasNext(); ) {
                String name = it.next();
                // Each variable's value is a full agreement object, parsed the same way as a
                // policy.
                variables.put(name, agreement(names.getJSONObject(name)));
            }
            options.add(new GPCAgreementSigningOption(option.getString("label"), variables));
        }
        return options;
    }

    private static List<String> ids(JSONObject data, String name) throws JSONException {
        List<String> ids = new ArrayList<>();
        JSONArray list = data.getJSONArray(name);
        for (int i = 0; i < list.length(); i++) {
            // getString also turns numeric ids into strings, e.g. 12 becomes "12".
            ids.add(list.getString(i));
        }
        return ids;
    }

    /** The file's agreements as the service signs them: id, version and inner version. */
    private static String policies(IGGAgreementSigningFile file) {
        JSONArray list = new JSONArray();
        try {
            for (IGGAgreement agreement : file.getAgreements()) {
                // Only these three fields go back, e.g. {"id":3,"version":"1.2","innerVersion":5}.
                list.put(new JSONObject().put("id", agreement.getId()).put("version", agreement.getVersion())
                        .put("innerVersion", agreement.getInnerVersion()));
            }
        } catch (JSONException e) {
            // The checked exception is rethrown unchecked, so the presign calls need no handler of
            // their own.
            throw new IllegalStateException(e);
        }
        return list.toString();
    }
}
