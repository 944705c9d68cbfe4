/*
 * Each public method builds a parameter map with params, which always carries the stored session's
 * access token, and passes it to call. call sends it as a UMS request through IGGServiceCall,
 * signed with DRARIZO's game id and secret key, and reads the reply's error.code: 0 hands the data
 * object to a DataListener, and anything else hands over null with an error. Each DataListener
 * turns the data into the public listener's values. login also makes its result the process-wide
 * current session.
 */
package com.syvitia.sdk.account.mobilephonenumberauthentication;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.mobilephonenumberauthentication.model.MobilePhoneNumberVerificationCodeResult;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account service's mobile-phone paths: logging in, creating and checking an account by phone
 * number and verification code, whether the bound number may be changed, and sending the codes.
 * Errors are 111101 (request failed), 111104 (service code underneath) or 111105 (unreadable reply).
 */
public class SendCodeCallback {
    /**
     * Error code for a request that failed before any reply could be read; passed to
     * IGGException.createException with the request's own exception.
     */
    private static final String UNKNOWN_CODE = "111101";

    public interface ResultListener {
        void onComplete(IGGException exception, MobilePhoneNumberVerificationCodeResult result);
    }

    /** The reply's data on success (error code 0), else null with the error. */
    private interface DataListener {
        /**
         * May throw JSONException when data lacks a field; call catches that and reports 111105
         * with null data.
         */
        void onData(IGGException exception, JSONObject data) throws JSONException;
    }

    public void loginWithMobilePhone(String phoneNumber, String verificationCode, IGGLoginListener listener) {
        // Posts to the access-token path; createAndLoginWithMobilePhone posts the same fields to
        // the member path.
        login("/client/access_token/phone_no", phoneNumber, verificationCode, listener);
    }

    public void createAndLoginWithMobilePhone(String phoneNumber, String verificationCode, IGGLoginListener listener) {
        login("/client/member/phone_no", phoneNumber, verificationCode, listener);
    }

    /** iggid "0" (not bound) or the bound account, as the device and platform checks answer. */
    public void checkMobilePhoneHasBind(String phoneNumber, final IGGLogin.IGGCheckAccountBindStateListener listener) {
        // GET with access_token and phone_no; a null phoneNumber leaves phone_no out.
        call(IGGServiceRequest.RequestMethod.GET, "/client/binding/phone_no", params("phone_no", phoneNumber), new DataListener() {
            @Override
            public void onData(IGGException exception, JSONObject data) throws JSONException {
                // Example: iggid 0 gives "0" and false, iggid 12345 gives "12345" and true; on
                // error the account is null, the flag false, and the last argument is false in
                // every case.
                long iggId = data == null ? 0 : data.getLong("iggid");
                listener.onComplete(exception, data == null ? null : iggId + "", iggId != 0, false);
            }
        });
    }

    public void checkAllowChangeMobilePhoneNumber(final IGGLogin.IGGCheckAllowChangeMobilePhoneNumberListener listener) {
        // A null value makes params send only the access token.
        call(IGGServiceRequest.RequestMethod.GET, "/client/phone_no/changing", params("access_token", null), new DataListener() {
            @Override
            public void onData(IGGException exception, JSONObject data) throws JSONException {
                // Any nonzero allowed counts as allowed; on error the two numbers are 0 and the
                // flag is false.
                listener.onComplete(exception, data == null ? 0 : data.getLong("last_changed_at"),
                        data != null && data.getInt("allowed") != 0, data == null ? 0 : data.getLong("iggid"));
            }
        });
    }

    public void sendVerificationCodeForBinding(String phoneNumber, ResultListener listener) {
        // The send variants differ only in the purpose segment after /client/verification_code/.
        send("phone_no_binding", phoneNumber, listener);
    }

    public void sendVerificationCodeForLogin(String phoneNumber, ResultListener listener) {
        send("phone_no_login", phoneNumber, listener);
    }

    public void sendVerificationCodeForCreating(String phoneNumber, ResultListener listener) {
        send("phone_no_registration", phoneNumber, listener);
    }

    /** To the number bound to the current session, before changing it. */
    public void sendVerificationCodeToCurrentPhone(ResultListener listener) {
        // Passes a null number, so only the access token is sent.
        send("phone_no_changing_current", null, listener);
    }

    public void sendVerificationCodeToNewPhone(String phoneNumber, ResultListener listener) {
        send("phone_no_changing_new", phoneNumber, listener);
    }

    private void login(String path, String phoneNumber, String verificationCode, final IGGLoginListener listener) {
        HashMap<String, String> parameters = params("phone_no", phoneNumber);
        // The request then carries access_token, phone_no (unless null) and verification_code.
        parameters.put("verification_code", verificationCode);
        call(IGGServiceRequest.RequestMethod.POST, path, parameters, new DataListener() {
            @Override
            public void onData(IGGException exception, JSONObject data) throws JSONException {
                // Null data means the request failed; the listener gets the error and no session,
                // and currentSession is not touched.
                if (data == null) {
                    listener.onLoginFinished(exception, null);
                    return;
                }
                JSONObject tokenInfo = data.getJSONObject("token_info");
                // lifecycle is scaled by 1000 onto the current epoch ms: lifecycle 3600 at now
                // 1,000,000 gives 4,600,000.
                long expiry = System.currentTimeMillis() + tokenInfo.getLong("lifecycle") * 1000;
                // Replaces the current session before the listener runs, so it can read
                // IGGSession.currentSession; an unknown type name becomes IGGLoginType.NONE.
                IGGSession.currentSession = IGGSession.quickCreate(
                        DRARIZOConstant.IGGLoginType.getInstanceFromTypeName(tokenInfo.getString("type")),
                        data.getString("iggid"), data.getString("access_token"), true, expiry + "", null, tokenInfo.getString("key"));
                listener.onLoginFinished(exception, IGGSession.currentSession);
            }
        });
    }

    private void send(String purpose, String phoneNumber, final ResultListener listener) {
        HashMap<String, String> parameters = params("phone_no", phoneNumber);
        call(IGGServiceRequest.RequestMethod.GET, "/client/verification_code/" + purpose, parameters, new DataListener() {
            @Override
            public void onData(IGGException exception, JSONObject data) throws JSONException {
                // result stays null on error; a missing countdown reads as 0 through optInt.
                MobilePhoneNumberVerificationCodeResult result = null;
                if (data != null) {
                    result = new MobilePhoneNumberVerificationCodeResult();
                    result.setCountdown(data.optInt("countdown"));
                }
                listener.onComplete(exception, result);
            }
        });
    }

    /** The current session's access token, and name=value unless value is null. */
    private static HashMap<String, String> params(String name, String value) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        // Reads the access key through IGGSession.restoreAsCurrent on every request, including
        // login and code sending.
        parameters.put("access_token", IGGSession.restoreAsCurrent().getAccesskey());
        if (value != null) {
            parameters.put(name, value);
        }
        return parameters;
    }

    private void call(IGGServiceRequest.RequestMethod method, String path, HashMap<String, String> parameters, final DataListener listener) {
        // Builds the UMS service URL for path; no extra heads are passed here.
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, path))
                .heads(null)
                .parameters(parameters)
                .method(method)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException exception, String rawResponse) {
                        try {
                            // Failed request: the error wraps the original with UNKNOWN_CODE and
                            // an empty map, and no reply is parsed.
                            if (exception.isOccurred()) {
                                listener.onData(IGGException.createException(exception, new HashMap<String, String>(), UNKNOWN_CODE), null);
                                return;
                            }
                            JSONObject json = new JSONObject(rawResponse);
                            // Expected reply: {"error":{"code":N},"data":{...}}; a missing error
                            // object or code lands in the JSONException branch.
                            int code = json.getJSONObject("error").getInt("code");
                            if (code == 0) {
                                listener.onData(IGGException.noneException(), json.getJSONObject("data"));
                            } else {
                                // Code 910 also makes IGGLogin report the current session as
                                // expired, before the listener hears of the error.
                                if (code == 910) {
                                    IGGLogin.sharedInstance().notifySessionExpired(IGGSession.currentSession);
                                }
                                // The service code becomes the underlying exception under 111104,
                                // e.g. 1203 gives 111104 with underlying "1203".
                                listener.onData(IGGException.exception("111104", "20").underlyingException(IGGException.exception(code + "")), null);
                            }
                        } catch (JSONException e) {
                            // Reached on an unparsable reply or when the DataListener throws on a
                            // missing field; the listener is then called again with null data.
                            try {
                                listener.onData(IGGException.exception("111105", "10").underlyingException(IGGException.exception("5001")), null);
                            } catch (JSONException unreachable) {
                                // No DataListener here parses anything when data is null, so this
                                // rethrow only satisfies the checked exception.
                                throw new IllegalStateException(unreachable);
                            }
                        }
                    }
                })
                .build();
        // Reads DRARIZO's application, game id and secret key, so DRARIZO must be set up first;
        // the request goes out alongside a legacy CGI request.
        new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(),
                DRARIZO.sharedInstance().getSecretKey()).call(request, new IGGCGIServiceLegacyRequest());
    }
}
