/*
 * Runs the email-account calls against the UMS service: sending verification codes for binding,
 * registration and password reset, changing or resetting a password, checking whether an email is
 * bound, and creating or logging in an email account. Each network operation follows the same
 * path: it fills a parameter map, builds an IGGServiceRequest for a UMS path, hands it to a new
 * IGGServiceCall, and in the finish callback turns the transport result or the JSON "error.code"
 * into an IGGException for the caller's listener. Shared state is the access token copied from the
 * compat proxy, three per-purpose "already sent" flags that switch later code requests to resend
 * mode, and a LocalStorage entry holding one email. Successful create or login calls also replace
 * IGGSession.currentSession before the listener runs.
 */
package com.syvitia.sdk.account.emailauthentication;

import android.content.Context;
import android.util.Log;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.DRARIZOConstant;
import com.syvitia.sdk.account.IGGLogin;
import com.syvitia.sdk.account.IGGLoginListener;
import com.syvitia.sdk.account.IGGSession;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatDefaultProxy;
import com.syvitia.sdk.account.emailauthentication.compat.IGGEmailVerficationCodeSenderCompatProxy;
import com.syvitia.sdk.error.IGGErrorCodeMaps;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.request.IGGCGIServiceLegacyRequest;
import com.syvitia.sdk.service.request.IGGRuleType;
import com.syvitia.sdk.service.request.IGGServiceCall;
import com.syvitia.sdk.service.request.IGGServiceRequest;
import com.syvitia.sdk.service.request.IGGServiceURLBuilderManager;
import com.syvitia.util.LocalStorage;
import com.syvitia.util.MD5;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance keeps its own resend flags, so a new instance starts every code request in
 * first-send mode. The history store, by contrast, is opened under the same fixed name by every
 * instance.
 */
public class IGGAccountEmailAuthentication {

    /**
     * Used both as the request parameter key for the address and as the LocalStorage key for the
     * history email.
     */
    private static final String EMAIL = "email";
    /**
     * Store name passed to LocalStorage in the constructor; it is the same for every instance.
     */
    private static final String historyStorageName = "igg_email_verficationcode_history";
    private static final String TAG = "VerficationCodeSender";
    /**
     * Set to true only after a binding code request returns code 0 or 81211. From then on, binding
     * requests send resend=1. Nothing in this class clears it, and a failed send leaves it as it
     * was.
     */
    private boolean bindingCodeSent = false;
    /**
     * Same rule as bindingCodeSent, but only for registration code requests that return 0 or
     * 80211.
     */
    private boolean creatingCodeSent = false;
    /**
     * Same rule as bindingCodeSent, but only for password-reset code requests that return 0 or
     * 80211.
     */
    private boolean resetCodeSent = false;
    private LocalStorage historyStorage;
    /**
     * Source of the secret key, access token and game ID. The constructor sets it to the default
     * proxy, and setCompatProxy replaces it.
     */
    private IGGEmailVerficationCodeSenderCompatProxy compatProxy;
    private String secretKey;
    /**
     * Snapshot of the proxy's access key, taken in the constructor, init() or setCompatProxy().
     * The binding-code and password-modify requests send this value, so it stays as copied until
     * one of those three runs again.
     */
    private String accessToken;
    private String gameId;

    /**
     * Copies the default proxy's three values at once. The context is used only to open the
     * history store.
     */
    public IGGAccountEmailAuthentication(Context context){
        this.compatProxy = new IGGEmailVerficationCodeSenderCompatDefaultProxy();
        this.secretKey = this.compatProxy.getSecretKey();
        this.accessToken = this.compatProxy.getAccesskey();
        this.gameId = this.compatProxy.getGameId();
        historyStorage = new LocalStorage(context, historyStorageName);
    }

    /**
     * Re-reads the three values from the current proxy without replacing it. The fields are fixed
     * copies otherwise, so call this whenever the proxy's values may have changed before making an
     * access-token call.
     */
    public void init(){
        secretKey = this.compatProxy.getSecretKey();
        accessToken = this.compatProxy.getAccesskey();
        gameId = this.compatProxy.getGameId();
    }

    /**
     * Send verfication code to particular email address for binding.
     * @param email email address.
     * @param listener the listener to be called on finished
     */
    public void sendVerificationCodeForBinding(String email, final IGGEmailVerficationCodeSenderListener listener){

        // The token is read from the field when the map is built, so a request already built keeps
        // the token it had. For resend, two successful calls in a row send "0" then "1".
        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", this.accessToken);
        parameters.put(EMAIL, email);
        parameters.put("resend", bindingCodeSent ? "1" : "0");

        // GET with no extra headers; the URL builder is chosen from the shared manager for the UMS
        // rule and this path.
        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/verification_code/email_binding"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String rawResponse) {
                        Log.i(TAG, "(verification_code/email_binding)rawResponse:" + rawResponse);
                        // With no listener, the response is only logged. The flag update below
                        // sits inside the listener branch, so bindingCodeSent stays unchanged even
                        // if the send succeeded.
                        if(listener == null){
                            Log.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
                        } else {
                            // Transport or service-layer failure. The incoming exception is passed
                            // to createException with the binding code map and "112401", and the
                            // result is null.
                            if (e.isOccurred()) {

                                listener.onSend(IGGException.createException(e, IGGErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_BINDING_CODE_MAP, "112401"), null);

                            } else {
                                try {

                                    // From here on, a malformed body or a missing "error" object
                                    // or "code" throws JSONException and lands in the catch, which
                                    // reports 112405.
                                    JSONObject jo = new JSONObject(rawResponse);
                                    JSONObject errorJson = jo.getJSONObject("error");
                                    int errorCode = errorJson.getInt("code");

                                    // 81211 is handled like a successful send
                                    if(errorCode == 0 || errorCode == 81211){

                                        // getJSONObject throws when "data" is absent, so a success
                                        // code without a data object still ends on the parse-error
                                        // path.
                                        JSONObject data = jo.getJSONObject("data");

                                        // countdown defaults to 0 when the key is missing. For
                                        // example, {"error":{"code":0},"data":{}} produces a
                                        // result whose countdown is 0.
                                        int countdown = 0;
                                        if(data.has("countdown")){
                                            countdown = data.getInt("countdown");
                                        }
                                        IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
                                        result.setCountdown(countdown);
                                        // The flag is set before the listener runs, so a resend
                                        // started from inside onSend already sends resend=1.
                                        IGGAccountEmailAuthentication.this.bindingCodeSent = true;

                                        listener.onSend(IGGException.noneException(), result);
                                    } else {
                                        // Sends the session-expiry notice in addition to the error
                                        // below, not instead of it.
                                        notifyIfSessionExpired(errorCode);
                                        // The server's code is kept as the underlying exception.
                                        // For example, error code 910 yields 112404 wrapping
                                        // "910", after the expiry notice above.
                                        IGGException businessError = IGGException.exception("112404", "20").underlyingException(IGGException.exception("" + errorCode));
                                        listener.onSend(businessError, null);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    // Every parse failure here is reported as 112405 wrapping
                                    // "5001", whatever the JSON problem was.
                                    listener.onSend(IGGException.exception("112405", "10").underlyingException(IGGException.exception("5001")),null);
                                }
                            }
                        }
                    }
                })
                .build();

        // The call uses the application, game ID and secret key of the shared DRARIZO instance,
        // not the copies held in this object's fields.
        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        // The request is handed off together with an IGGCGIServiceLegacyRequest. The outcome comes
        // back through the onFinished callback built above.
        call.call(request, new IGGCGIServiceLegacyRequest());

    }

    /**
     * Send verfication code to particular email address for creating new email account.
     * @param email
     * @param listener
     */
    public void sendVerificationCodeForCreating(String email, final IGGEmailVerficationCodeSenderListener listener){
        // No access token goes out with this request, and failures do not trigger the
        // session-expiry check. resend follows creatingCodeSent only.
        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(EMAIL, email);
        parameters.put("resend", creatingCodeSent ? "1" : "0");

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/verification_code/email_registration"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String rawResponse) {
                        Log.i(TAG, "(verification_code/email_registration)rawResponse:" + rawResponse);
                        // As with binding, a missing listener means creatingCodeSent is not set
                        // even when the send succeeds.
                        if(listener == null){
                            Log.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
                        } else {
                            if (e.isOccurred()) {

                                // Transport failure uses the registration code map, with "112501"
                                // passed alongside.
                                listener.onSend(IGGException.createException(e, IGGErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_CREATING_CODE_MAP, "112501"), null);

                            } else {
                                try {

                                    // Malformed JSON, or a missing "error", "code" or (on success)
                                    // "data", falls through to the catch and reports 112505.
                                    JSONObject jo = new JSONObject(rawResponse);
                                    JSONObject errorJson = jo.getJSONObject("error");
                                    int errorCode = errorJson.getInt("code");

                                    // 80211 is handled like a successful send
                                    if(errorCode == 0 || errorCode == 80211){

                                        JSONObject data = jo.getJSONObject("data");
                                        int countdown = 0;
                                        // Absent countdown gives 0, as in the binding call.
                                        if(data.has("countdown")){
                                            countdown = data.getInt("countdown");
                                        }

                                        IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
                                        result.setCountdown(countdown);
                                        // Only the registration flag changes. The flags are
                                        // independent, so a first reset request after a
                                        // registration still sends resend=0.
                                        IGGAccountEmailAuthentication.this.creatingCodeSent = true;

                                        listener.onSend(IGGException.noneException(), result);
                                    } else {
                                        // Any code other than 0 or 80211 becomes 112504 wrapping
                                        // the server code, with a null result.
                                        IGGException businessError = IGGException.exception("112504", "20").underlyingException(IGGException.exception("" + errorCode));
                                        listener.onSend(businessError, null);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    listener.onSend(IGGException.exception("112505", "10").underlyingException(IGGException.exception("5001")),null);
                                }
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Send verfication code to particular email address for resetting the password of an existing email account.
     * @param email
     * @param listener
     */
    public void sendVerificationCodeForReset(String email, final IGGEmailVerficationCodeSenderListener listener){
        // Like the registration request, this sends only the address and resend flag, with no
        // access token and no session-expiry check.
        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(EMAIL, email);
        parameters.put("resend", resetCodeSent ? "1" : "0");

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/verification_code/email_password_reset"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String rawResponse) {
                        Log.i(TAG, "(verification_code/email_password_reset)rawResponse:" + rawResponse);
                        // A missing listener leaves resetCodeSent unchanged even after a
                        // successful send.
                        if(listener == null){
                            Log.w(TAG, "unset IGGEmailVerficationCodeSenderListener!");
                        } else {
                            if (e.isOccurred()) {

                                // Transport failure uses the reset code map, with "112601" passed
                                // alongside.
                                listener.onSend(IGGException.createException(e, IGGErrorCodeMaps.SEND_EMAIL_VERIFICATIONCODE_RESET_CODE_MAP, "112601"), null);

                            } else {
                                try {

                                    // Parse problems anywhere below end in 112605 wrapping "5001".
                                    JSONObject jo = new JSONObject(rawResponse);
                                    JSONObject errorJson = jo.getJSONObject("error");
                                    int errorCode = errorJson.getInt("code");

                                    // 80211 is handled like a successful send
                                    if(errorCode == 0 || errorCode == 80211){

                                        JSONObject data = jo.getJSONObject("data");
                                        int countdown = 0;
                                        if(data.has("countdown")){
                                            countdown = data.getInt("countdown");
                                        }

                                        IGGEmailVerficationCodeSenderResult result = new IGGEmailVerficationCodeSenderResult();
                                        result.setCountdown(countdown);
                                        // Later reset code requests from this instance will send
                                        // resend=1.
                                        IGGAccountEmailAuthentication.this.resetCodeSent = true;

                                        listener.onSend(IGGException.noneException(), result);
                                    } else {
                                        // Other codes become 112604 wrapping the server code, and
                                        // the result is null.
                                        IGGException businessError = IGGException.exception("112604", "20").underlyingException(IGGException.exception("" + errorCode));
                                        listener.onSend(businessError, null);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    listener.onSend(IGGException.exception("112605", "10").underlyingException(IGGException.exception("5001")),null);
                                }
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Modify email account password
     * @param currentPassword
     * @param newPassword
     * @param listener
     */
    public void modifyEmailPassword(String currentPassword, String newPassword, final IGGEmailPasswordModifyListener listener){
        // Needs a valid access token in the field, since this call identifies the account only by
        // that token. current_password is sent as the MD5 string of the input.
        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("access_token", this.accessToken);
        parameters.put("current_password", new MD5().getMD5ofStr(currentPassword));
        parameters.put("password", newPassword);

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/modify_password"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String rawResponse) {
                        Log.i(TAG, "(email/modify_password)rawResponse:" + rawResponse);
                        if(listener == null){
                            Log.w(TAG, "unset IGGEmailPasswordModifyListener!");
                        } else {
                            // Transport failure is mapped through the modify-password code map
                            // with "113001". The listener receives only an exception, never a
                            // result object.
                            if (e.isOccurred()) {

                                listener.onResult(IGGException.createException(e, IGGErrorCodeMaps.MODIFY_EMAIL_PASSWORD_CODE_MAP, "113001"));

                            } else {
                                try {

                                    JSONObject jo = new JSONObject(rawResponse);
                                    JSONObject errorJson = jo.getJSONObject("error");
                                    int errorCode = errorJson.getInt("code");

                                    // Only code 0 counts as success here. There is no second
                                    // accepted code as in the code-sending calls.
                                    if(errorCode == 0){

                                        listener.onResult(IGGException.noneException());
                                    } else {
                                        // The token is sent here, so an expired-session code also
                                        // notifies IGGLogin before 113004 is reported.
                                        notifyIfSessionExpired(errorCode);
                                        IGGException businessError = IGGException.exception("113004", "20").underlyingException(IGGException.exception("" + errorCode));
                                        listener.onResult(businessError);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    // Malformed or incomplete JSON is reported as 113005 wrapping
                                    // "5001".
                                    listener.onResult(IGGException.exception("113005", "10").underlyingException(IGGException.exception("5001")));
                                }
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Reset password of an email account.
     * @param email
     * @param newPassword
     * @param verificationCode
     * @param listener
     */
    public void resetEmailPassword(String email, String newPassword, String verificationCode, final IGGEmailPasswordResetListener listener){
        // Identifies the account by email plus a verification code, presumably one obtained
        // through sendVerificationCodeForReset. No access token is sent, and failures do not
        // trigger the expiry check.
        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(EMAIL, email);
        parameters.put("password", newPassword);
        parameters.put("verification_code", verificationCode);

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/reset_password"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String rawResponse) {
                        Log.i(TAG, "(email/reset_password)rawResponse:" + rawResponse);
                        if(listener == null){
                            Log.w(TAG, "unset IGGEmailPasswordResetListener!");
                        } else {
                            if (e.isOccurred()) {

                                // Transport failure is mapped through the reset-password code map
                                // with "113101".
                                listener.onResult(IGGException.createException(e, IGGErrorCodeMaps.RESET_EMAIL_PASSWORD_CODE_MAP, "113101"));

                            } else {
                                try {

                                    JSONObject jo = new JSONObject(rawResponse);
                                    JSONObject errorJson = jo.getJSONObject("error");
                                    int errorCode = errorJson.getInt("code");

                                    if(errorCode == 0){

                                        listener.onResult(IGGException.noneException());
                                    } else {
                                        // Nonzero codes become 113104 wrapping the server code.
                                        IGGException businessError = IGGException.exception("113104", "20").underlyingException(IGGException.exception("" + errorCode));
                                        listener.onResult(businessError);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    listener.onResult(IGGException.exception("113105", "10").underlyingException(IGGException.exception("5001")));
                                }
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(request, new IGGCGIServiceLegacyRequest());

    }

    /**
     * Asks whether an email is bound. The listener receives the ID as a string plus two flags
     * derived from the response.
     */
    public void checkEmailHasBind(String email, final IGGLogin.IGGCheckAccountBindStateListener listener){
        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(EMAIL, email);

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/email/binding"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.GET)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String rawResponse) {
                        Log.i(TAG, "(email/binding)rawResponse:" + rawResponse);
                        if(listener == null){
                            Log.w(TAG, "unset IGGCheckAccountBindStateListener!");
                        } else {
                            if (e.isOccurred()) {

                                // On every failure path the listener gets null for the ID and
                                // false for both flags. Callers must therefore check the exception
                                // before treating false as "not bound".
                                listener.onComplete(IGGException.createException(e, IGGErrorCodeMaps.CHECK_EMAIL_BIND_STATE_CODE_MAP, "110301"), null, false, false);

                            } else {
                                try {

                                    JSONObject jo = new JSONObject(rawResponse);
                                    JSONObject errorJson = jo.getJSONObject("error");
                                    int errorCode = errorJson.getInt("code");

                                    if(errorCode == 0){

                                        JSONObject data = jo.getJSONObject("data");
                                        // Both values must be present as numbers. A missing key
                                        // throws and ends in 110305.
                                        long iggId = data.getLong("iggid");
                                        long isAssigned = data.getLong("is_assigned");

                                        // For example, {"iggid":12345,"is_assigned":1} gives
                                        // "12345", true, true, and {"iggid":0,"is_assigned":0}
                                        // gives "0", false, false. The ID string is "0", not null,
                                        // when the email is unbound.
                                        listener.onComplete(IGGException.noneException(), iggId + "", iggId != 0, isAssigned != 0);
                                    } else {
                                        IGGException businessError = IGGException.exception("110304", "20").underlyingException(IGGException.exception("" + errorCode));
                                        listener.onComplete(businessError, null, false, false);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    listener.onComplete(IGGException.exception("110305", "10").underlyingException(IGGException.exception("5001")), null, false, false);
                                }
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Registers an account from email, password and verification code with a POST, then treats the
     * response as a login. The password goes into the map as given, while createAndLoginWithEmail
     * and loginWithEmail send its MD5 string.
     */
    public void createAndLoginWithNewEmail(String email, String password, String verificationCode, final IGGLoginListener listener){
        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(EMAIL, email);
        parameters.put("password", password);
        parameters.put("verification_code", verificationCode);

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/new_email"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String rawResponse) {
                        // the response carries the access token, so it is not logged
                        Log.i(TAG, "(member/new_email)response received");
                        if(listener == null){
                            Log.w(TAG, "unset IGGLoginListener!");
                        } else {
                            if (e.isOccurred()) {

                                // Transport failure uses the new-email code map with "110701", and
                                // the session is null.
                                listener.onLoginFinished(IGGException.createException(e, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_NEW_EMAIL_CODE_MAP, "110701"), null);

                            } else {
                                try {

                                    JSONObject jo = new JSONObject(rawResponse);
                                    JSONObject errorJson = jo.getJSONObject("error");
                                    int errorCode = errorJson.getInt("code");

                                    // On code 0 the global session is replaced before the listener
                                    // runs, so the listener and any other reader of currentSession
                                    // see the new one. With a null listener this branch is never
                                    // reached, and currentSession stays unchanged.
                                    if(errorCode == 0){
                                        IGGSession.currentSession = createSessionFromJson(jo);
                                        listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                                    } else {
                                        // No session-expiry check here. Any nonzero code becomes
                                        // 110704 wrapping the server code.
                                        listener.onLoginFinished(IGGException.exception("110704", "20").underlyingException(IGGException.exception("" + errorCode)), null);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    // This catch also covers a createSessionFromJson failure. In
                                    // that case currentSession keeps its earlier value, because
                                    // the assignment never completes.
                                    listener.onLoginFinished(IGGException.exception("110705", "10").underlyingException(IGGException.exception("5001")),null);
                                }
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * POSTs email and the MD5 string of the password to the account-creation path. The response is
     * handled like a login, replacing currentSession on code 0.
     */
    public void createAndLoginWithEmail(String email, String password, final IGGLoginListener listener){
        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(EMAIL, email);
        parameters.put("password", new MD5().getMD5ofStr(password));

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/member/email"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String rawResponse) {
                        // the response carries the access token, so it is not logged
                        Log.i(TAG, "(member/email)response received");
                        if(listener == null){
                            Log.w(TAG, "unset IGGLoginListener!");
                        } else {
                            if (e.isOccurred()) {

                                // Transport failure uses the create-with-email code map with
                                // "110801".
                                listener.onLoginFinished(IGGException.createException(e, IGGErrorCodeMaps.CREATE_AND_LOGIN_WITH_EMAIL_CODE_MAP, "110801"), null);

                            } else {
                                try {

                                    JSONObject jo = new JSONObject(rawResponse);
                                    JSONObject errorJson = jo.getJSONObject("error");
                                    int errorCode = errorJson.getInt("code");

                                    if(errorCode == 0){
                                        // Same ordering as the other login calls: the session is
                                        // stored globally first, then passed to the listener.
                                        IGGSession.currentSession = createSessionFromJson(jo);
                                        listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                                    } else {
                                        listener.onLoginFinished(IGGException.exception("110804", "20").underlyingException(IGGException.exception("" + errorCode)), null);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    // Parse failures, including missing session fields, report
                                    // 110805 and leave currentSession unchanged.
                                    listener.onLoginFinished(IGGException.exception("110805", "10").underlyingException(IGGException.exception("5001")),null);
                                }
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Logs in an existing email account by POSTing email and the MD5 string of the password to the
     * access-token path. Its result handling matches the two create calls above.
     */
    public void loginWithEmail(String email, String password, final IGGLoginListener listener){
        final HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put(EMAIL, email);
        parameters.put("password", new MD5().getMD5ofStr(password));

        IGGServiceRequest request = new IGGServiceRequest.Builder()
                .serviceURLBuilder(IGGServiceURLBuilderManager.sharedInstance().getServiceURLBuilder(DRARIZO.sharedInstance().getApplication(), IGGRuleType.UMS, "/client/access_token/email"))
                .heads(null)
                .parameters(parameters)
                .method(IGGServiceRequest.RequestMethod.POST)
                .requestFinishListener(new IGGServiceRequest.IGGServiceRequestFinishListener() {
                    @Override
                    public void onFinished(IGGException e, String rawResponse) {
                        // the response carries the access token, so it is not logged
                        Log.i(TAG, "(access_token/email)response received");
                        if(listener == null){
                            Log.w(TAG, "unset IGGLoginListener!");
                        } else {
                            if (e.isOccurred()) {

                                // Transport failure uses the email-login code map with "111001".
                                listener.onLoginFinished(IGGException.createException(e, IGGErrorCodeMaps.EMAIL_LOGIN_CODE_MAP, "111001"), null);

                            } else {
                                try {

                                    JSONObject jo = new JSONObject(rawResponse);
                                    JSONObject errorJson = jo.getJSONObject("error");
                                    int errorCode = errorJson.getInt("code");

                                    if(errorCode == 0){
                                        // A successful login overwrites whatever session was
                                        // current before.
                                        IGGSession.currentSession = createSessionFromJson(jo);
                                        listener.onLoginFinished(IGGException.noneException(), IGGSession.currentSession);
                                    } else {
                                        // Nonzero codes become 111004 wrapping the server code,
                                        // with a null session.
                                        listener.onLoginFinished(IGGException.exception("111004", "20").underlyingException(IGGException.exception("" + errorCode)), null);
                                    }
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    listener.onLoginFinished(IGGException.exception("111005", "10").underlyingException(IGGException.exception("5001")),null);
                                }
                            }
                        }
                    }
                })
                .build();

        IGGServiceCall call = new IGGServiceCall(DRARIZO.sharedInstance().getApplication(), DRARIZO.sharedInstance().getGameId(), DRARIZO.sharedInstance().getSecretKey());
        call.call(request, new IGGCGIServiceLegacyRequest());
    }

    /**
     * Builds a session from the "data" object of a success response. Any missing field throws
     * JSONException, which the calling callbacks turn into their xx05 error.
     */
    private IGGSession createSessionFromJson(JSONObject jo) throws JSONException {
        JSONObject data = jo.getJSONObject("data");

        String iggId = data.getString("iggid");
        String accessToken = data.getString("access_token");
        JSONObject tokenInfo = data.getJSONObject("token_info");
        // The token type name selects the login type through getInstanceFromTypeName.
        String tokenType = tokenInfo.getString("type");
        long lifecycle = tokenInfo.getLong("lifecycle");
        // lifecycle is in seconds and becomes an absolute epoch-millisecond time. For example,
        // lifecycle 3600 at a current time of 1,000,000 ms gives 1,000,000 + 3,600,000 =
        // 4,600,000.
        long expires = System.currentTimeMillis() + lifecycle * 1000;
        // The refresh token passed to quickCreate is the "key" field of token_info.
        String refreshToken = tokenInfo.getString("key");

        // The expiry is passed as the decimal string of the millisecond value computed above.
        return IGGSession.quickCreate(DRARIZOConstant.IGGLoginType.getInstanceFromTypeName(tokenType), iggId, accessToken, true, expires + "", null, refreshToken);

    }

    /**
     * Replaces the proxy and re-reads its three values at once, so later access-token calls carry
     * the new proxy's token. Requests already built keep the parameter values they were built
     * with.
     */
    public void setCompatProxy(IGGEmailVerficationCodeSenderCompatProxy compatProxy){
            this.compatProxy = compatProxy;
            this.secretKey = this.compatProxy.getSecretKey();
            this.accessToken = this.compatProxy.getAccesskey();
            this.gameId = this.compatProxy.getGameId();

    }

    public interface IGGLoginEmailAccountListener {
        /**
         * Login handler for email based account.
         * @param e If the operation or request is success, the value is exception is null(use IGGException.noneException() instead), otherwise contains error info.
         * @param session
         */
        void onLogin(IGGException e, IGGSession session);
    }

    public interface IGGCheckEmailAvailableListener{

        /**
         *
         * @param e If the operation or request is success, the value is exception is null(use IGGException.noneException() instead), otherwise contains error info.
         * @param candidateState
         * @param email
         */
        public void onChecked(IGGException e, IGGCandidateState candidateState, final String email);
    }

    public enum IGGCandidateState{
        /**
         * Email was not bound yet no matter in current game or others.
         */
        AVALIABLE,
        /**
         * Email was bound on some one else in the other game.
         */
        AVALIABLE_BOUND_IN_OTHER_GAME,
        /**
         * Email was bound on some one else in the current game.
         */
        UNAVAIABLE
    }

    /**
     * Pairs each scene constant with the lowercase name returned by getTypeName; for example, BIND
     * gives "bind".
     */
    public enum IGGEmailVerficationCodeSceneType{
        BIND("bind"),
        SWITCH("switch");

        private IGGEmailVerficationCodeSceneType(String typeName){
            this.typeName = typeName;
        }

        private String typeName;

        public String getTypeName() {
            return typeName;
        }
    }

    /**
     * Returns whatever readString gives for the "email" key in the history store. setHistoryEmail
     * writes under the same key, so this is the last value written there.
     */
    public String getHistoryEmail(){
        return this.historyStorage.readString(EMAIL);
    }

    /**
     * Overwrites the single stored entry, so only one history email is kept.
     */
    public void setHistoryEmail(String email){
        this.historyStorage.writeString(EMAIL, email);
    }

    /**
     * Called only on business-error paths of the binding-code and password-modify calls, the two
     * requests that send the access token. Any error code other than 910 is ignored here.
     */
    private void notifyIfSessionExpired(int errorCode){
        // 910 means the current session is no longer valid
        if(errorCode == 910){
            IGGLogin.sharedInstance().notifySessionExpired(IGGSession.currentSession);
        }
    }
}
