/*
 * Runs HTTP requests against a fixed domain in the background and hands each outcome to a
 * callback. A Builder sets the domain, user agent and timeouts. The four public resource methods
 * each pass a fixed HTTP method to executeRequest, which starts an AsyncTask on the executor from
 * IGGExcutor. Its background step calls createConnection, which joins restDomain and the resource
 * path and applies headers; it then either connects (GET) or writes a form body, and wraps the
 * result in a RequestResponse. The RequestResponse is always passed to the ResponseListener from
 * onPostExecute, failures included. The common heads and per-request heads are both applied to
 * every connection, in that order.
 */
package com.syvitia.sdk.service.request;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.util.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IGGRestAPIClient {
    public final static String TAG = "IGGRestAPIClient";
    /**
     * Values are milliseconds, as they go to setConnectTimeout and setReadTimeout. build() always
     * passes its own fields through the setters, so a Builder timeout left unset (0) ends up as
     * the 3000 minimum rather than the 15000 default.
     */
    public final static int SO_TIMEOUT_MIN = 3000;
    public final static int SO_TIMEOUT_DEFAULT = 15000;
    public final static int CONNECTION_TIMEOUT_MIN = 3000;
    public final static int CONNECTION_TIMEOUT_DEFAULT = 15000;

    public interface ResponseListener{
        void onReponse(RequestResponse requestResponseData);
    }

    /**
     * Holds HTTP status codes plus the local codes 900 to 902 for failures that happen before or
     * during the request. Error.requestError holds either one of these codes or the raw status the
     * server returned.
     */
    public enum RequestError{
        OK(200),
        CREATED(201),
        Accepted(202),
        NO_CONTENT(204),
        INVALID_REQUEST(400),
        UNAUTHORIZED(401),
        FORBIDDEN(403),
        NOT_FOUND(404),
        NOT_ACCEPTABLE(406),
        UNPROCESABLE_ENTITY(422),
        INTERNAL_SERVER_ERROR(500),
        INVALID_REQUEST_URL(900),
        CREATE_REQUEST_FAIL(901),
        REQUEST_THROW_EXCEPTION_FAIL(902),
        GONE(410);

        private int requestErrorCode;

        RequestError(int requestErrorCode){
            this.requestErrorCode = requestErrorCode;
        }

        public int getCode(){
            return requestErrorCode;
        }
    }

    public static class RequestMethod{
        public static final String GET = "GET";
        public static final String POST = "POST";
        public static final String PUT = "PUT";
        public static final String PATCH = "PATCH";
    }

    /**
     * The second, coarser code stored in Error. executeRequest only ever sets 0 on success,
     * INVALID_REQUEST_URL, SYSTEM_NETWORK_ERROR or REMOTE_SERVICE_ERROR.
     */
    public static class BusinessErrorCode{
        public final static int INVALID_REQUEST_URL     = 3000;
        public final static int SYSTEM_NETWORK_ERROR    = 4000;
        public final static int REMOTE_DATA_EMPTY_ERROR = 5000;
        public final static int REMOTE_DATA_FORMAT_ERROR= 5001;
        public final static int REMOTE_SERVICE_ERROR    = 6000;
        public final static int LOCAL_DATA_INVALID_ERROR= 7000;
        public final static int UNKONW_ERROR            = -1;
    }

    public static class Error{
        public int requestError;
        public int businessErrorCode;
        public String businessErrorMsg;

        public Error(int requestError, int businessErrorCode, String businessErrorMsg){
            this.requestError        = requestError;
            this.businessErrorCode   = businessErrorCode;
            this.businessErrorMsg    = businessErrorMsg;
        }

        /**
         * Only 200 counts as success, so a 201 or 204 response still reports an error as occurred.
         */
        public boolean isOccurred(){
            return requestError != RequestError.OK.getCode();
        }
    }

    /**
     * data is filled only when the status is exactly 200, and is null on every other path. error
     * is set on every path.
     */
    public static class RequestResponse{
        public String data;
        public Error error;
    }

    /**
     * user-agent, timeout and server domain
     * */
    private String userAgent;
    private int soTimeout       = SO_TIMEOUT_DEFAULT;
    private int connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;
    private String restDomain;

    public void setRestDomain(String restDomain){
        this.restDomain = restDomain;
    }

    private void setUserAgent(String userAgent){
        this.userAgent = userAgent;
    }

    /**
     * Values at or below the minimum snap to it: 2000 becomes 3000, 3000 stays 3000, and 5000 is
     * kept.
     */
    private void setSoTimeout(int soTimeout){
        if(soTimeout > SO_TIMEOUT_MIN){
            this.soTimeout = soTimeout;
        }else{
            this.soTimeout = SO_TIMEOUT_MIN;
        }
    }

    private void setConnectionTimeout(int connectionTimeout){
        if(connectionTimeout > CONNECTION_TIMEOUT_MIN){
            this.connectionTimeout = connectionTimeout;
        }else{
            this.connectionTimeout = CONNECTION_TIMEOUT_MIN;
        }
    }

    /**
     * heads for all request api
     * */
    private Heads commonHeads;

    /**
     * These heads are added to every later connection before the per-request heads. Because
     * addRequestProperty appends values, the same name set in both is sent with both values.
     */
    public void setCommonHeads(Heads heads){
        this.commonHeads = heads;
    }

    /**
     * private constructor for builder
     * */
    private IGGRestAPIClient(){}

    /**
     * For GET the fliters become the URL query string. The create, update and patch methods
     * instead send them as a form body.
     */
    public void listResource(final String resourceUrl, Heads heads, Fliters fliters, final ResponseListener responseListener){
        executeRequest(RequestMethod.GET, resourceUrl, heads, fliters, responseListener);
    }

    public void createResource(final String resourceUrl, Heads heads, Fliters params, final ResponseListener responseListener){
        executeRequest(RequestMethod.POST, resourceUrl, heads, params, responseListener);
    }

    public void updateResource(final String resourceUrl, Heads heads, Fliters params, final ResponseListener responseListener){
        executeRequest(RequestMethod.PUT, resourceUrl, heads, params, responseListener);
    }

    public void patchResource(final String resourceUrl, Heads heads, Fliters params, final ResponseListener responseListener){
        executeRequest(RequestMethod.PATCH, resourceUrl, heads, params, responseListener);
    }

    private void executeRequest(final String requestMethod,
                          final String resourceUrl,
                          final Heads heads,
                          final Fliters fliters,
                          final ResponseListener responseListener){
        AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                RequestResponse requestResponseData = new RequestResponse();
                // restDomain is read when the task runs, not when it is queued. A missing domain
                // fails at once with code 900, and no connection is made.
                if(TextUtils.isEmpty(restDomain)){
                    requestResponseData.error = new Error(RequestError.INVALID_REQUEST_URL.getCode(), BusinessErrorCode.INVALID_REQUEST_URL, "invalid request url");
                    return requestResponseData;
                }
                // createConnection returns null when the URL can't be parsed or opened. That case
                // maps to code 901.
                HttpURLConnection httpURLConnection = createConnection(resourceUrl, heads, fliters ,requestMethod);
                if(null == httpURLConnection){
                    requestResponseData.error = new Error(RequestError.CREATE_REQUEST_FAIL.getCode(), BusinessErrorCode.SYSTEM_NETWORK_ERROR, "create request fail");
                    return requestResponseData;
                }
                Log.i(TAG, requestMethod + "Resource api:" + httpURLConnection.getURL());
                try {
                    // Only the four RequestMethod constants reach this switch through the public
                    // methods, so the default branch is not hit by them.
                    switch (requestMethod){
                        case RequestMethod.GET:
                            connect(httpURLConnection);
                            break;
                        case RequestMethod.POST:
                            // The body writers call fliters.toRequestFormParam() with no null
                            // check. A null fliters throws a NullPointerException here, which the
                            // catch below turns into code 902.
                            sendPostBody(httpURLConnection, fliters);
                            break;
                        case RequestMethod.PUT:
                            sendPutBody(httpURLConnection, fliters);
                            break;
                            case RequestMethod.PATCH:
                                sendPatchBody(httpURLConnection, fliters);
                            break;
                        default:
                            throw new RuntimeException("");
                    }
                    // Only exactly 200 reads the body. Any other status is stored raw with
                    // REMOTE_SERVICE_ERROR, and its body is never read.
                    int responseCode = httpURLConnection.getResponseCode();
                    if(responseCode == RequestError.OK.getCode()) {
                        String data = streamToString(httpURLConnection.getInputStream());
                        requestResponseData.error = new Error(responseCode, 0, "success");
                        requestResponseData.data = data;
                        Log.i(TAG, "data:" + data);
                    }else {
                        requestResponseData.error = new Error(responseCode, BusinessErrorCode.REMOTE_SERVICE_ERROR, "fail");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    requestResponseData.error = new Error(RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode(), BusinessErrorCode.SYSTEM_NETWORK_ERROR, "fail");
                } finally {
                    if(null != httpURLConnection){
                        httpURLConnection.disconnect();
                    }
                }
                return requestResponseData;
            }

            @Override
            protected void onPostExecute(Object reponse) {
                // The listener gets a non-null RequestResponse for every outcome. The listener
                // itself must not be null, or this cast-and-call throws.
                responseListener.onReponse((RequestResponse) reponse);
            }
        };
        task.executeOnExecutor(IGGExcutor.instanceExecutor(), (Void) null);
    }

    private HttpURLConnection createConnection(String resourceUrl,  Heads heads, Fliters fliters, String method){
        HttpURLConnection httpURLConnection = null;
        try {
            // The domain and path are joined with no separator. One of them must supply the "/",
            // or the host and path run together.
            String finalUrl = restDomain + resourceUrl;
            // The query string is added only for GET. A non-null but empty Fliters still appends a
            // bare "?".
            if(null != fliters && TextUtils.equals(method, RequestMethod.GET)){
                finalUrl = finalUrl + "?" + fliters.toRequestFormParam();
            }
            URL url = new URL(finalUrl);
            httpURLConnection = (HttpURLConnection) url.openConnection();
            //set connect and timeout
            httpURLConnection.setConnectTimeout(connectionTimeout);
            httpURLConnection.setReadTimeout(soTimeout);
            //set method
            httpURLConnection.setRequestMethod(method);

            //userAgent
            if (!TextUtils.isEmpty(userAgent)) {
                httpURLConnection.setRequestProperty("User-Agent", userAgent);
            }

            if(null != commonHeads){
                commonHeads.addURLConnectionHead(httpURLConnection);
            }

            if(null != heads){
                heads.addURLConnectionHead(httpURLConnection);
            }

            // This runs after both head sets are applied, so it is always sent last.
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return httpURLConnection;
    }

    private void connect(HttpURLConnection httpURLConnection)throws IOException{
        httpURLConnection.connect();
    }

    private void sendPostBody(HttpURLConnection httpURLConnection, Fliters fliters)throws IOException{
        // toRequestFormParam joins keys and values as given, without percent-encoding them.
        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        Log.i(TAG, "createResource api:" + httpURLConnection.getURL());
        // HttpURLConnection only allows getOutputStream when output is enabled, and every header
        // must be set before connect() below.
        httpURLConnection.setDoOutput(true);// post need this
        httpURLConnection.setInstanceFollowRedirects(true);
        httpURLConnection.connect();
        byte[] body = fliters.toRequestFormParam().getBytes("UTF-8");
        OutputStream outputStream = httpURLConnection.getOutputStream();
        outputStream.write(body);
        outputStream.flush();
        outputStream.close();
    }

    private void sendPutBody(HttpURLConnection httpURLConnection, Fliters fliters)throws IOException{
        // Same steps as sendPostBody. The HTTP method itself was already set in createConnection.
        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        Log.i(TAG, "createResource api:" + httpURLConnection.getURL());
        httpURLConnection.setDoOutput(true);// post need this
        httpURLConnection.setInstanceFollowRedirects(true);
        httpURLConnection.connect();
        byte[] body = fliters.toRequestFormParam().getBytes("UTF-8");
        OutputStream outputStream = httpURLConnection.getOutputStream();
        outputStream.write(body);
        outputStream.flush();
        outputStream.close();
    }

    private void sendPatchBody(HttpURLConnection httpURLConnection, Fliters fliters)throws IOException{
        // Same steps as sendPostBody. Only the method chosen in createConnection differs.
        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        Log.i(TAG, "createResource api:" + httpURLConnection.getURL());
        httpURLConnection.setDoOutput(true);// post need this
        httpURLConnection.setInstanceFollowRedirects(true);
        httpURLConnection.connect();
        byte[] body = fliters.toRequestFormParam().getBytes("UTF-8");
        OutputStream outputStream = httpURLConnection.getOutputStream();
        outputStream.write(body);
        outputStream.flush();
        outputStream.close();
    }


    /**
     * readLine drops line terminators, so a multi-line body comes back joined with no newlines. On
     * an IOException the text read so far is returned, and an empty stream gives "".
     */
    private String streamToString(InputStream is) {
        String result = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                result += line;
            }
        }catch (IOException e){
            e.printStackTrace();
        } finally {
            if(null != reader){
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Header names and values are kept in a HashMap. put with an existing name replaces its value,
     * and the order in which headers are sent is not kept.
     */
    public static class Heads{

        private Map<String, String> headers;

        public Heads(){
            headers = new HashMap<String, String>();
        }

        public void put(String name, String value){
            headers.put(name, value);
        }

        public void putAll(Map<String, String> maps){
            // A null or empty map is ignored, leaving the current entries unchanged.
            if(null != maps && maps.size() > 0){
                headers.putAll(maps);
            }
        }

        /**
         * Uses addRequestProperty, so values are appended to any existing property of the same
         * name rather than replacing it.
         */
        public void addURLConnectionHead(URLConnection urlConnection){
            Set<String> set = headers.keySet();
            for(String key : set){
                String val = headers.get(key);
                urlConnection.addRequestProperty(key, val);
            }
        }
    }

    /**
     * Holds the request parameters. They become either a query string or a form body, depending on
     * the method.
     */
    public static class Fliters{

        private Map<String, String> params;

        public Fliters(){
            params = new HashMap<String, String>();
        }

        public void put(String name, String value){
            params.put(name, value);
        }

        public void putAll(Map<String, String> map){
            if(null != map && map.size() > 0){
                params.putAll(map);
            }
        }

        /**
         * Builds "key=value" pairs joined by "&" in HashMap order, e.g. {a=1, b=2} gives
         * "a=1&b=2". A null value is written as "null", and an empty map gives "".
         */
        public String toRequestFormParam() {
            Set<String> set = params.keySet();
            StringBuilder fliterSb = new StringBuilder("");
            for(String key : set){
                String val = params.get(key);
                fliterSb.append(key).append("=").append(val).append("&");
            }
            // Every pair is appended with a trailing "&", so the last character is removed. This
            // is skipped when nothing was appended.
            if(fliterSb.length() > 0){
                fliterSb.deleteCharAt(fliterSb.length() - 1);
            }
            return fliterSb.toString();
        }
    }



    /**
     * This is the only way to create a client, since the constructor is private. Each setter
     * returns the Builder so calls can be chained.
     */
    public static class Builder{
        private String restDomain;
        private String userAgent;
        private int soTimeout;
        private int connectionTimeout;

        public Builder restDomain(String restDomain){
            this.restDomain = restDomain;
            return this;
        }

        public Builder ua(String userAgent){
            this.userAgent = userAgent;
            return this;
        }

        public Builder soTimeout(int soTimeout){
            this.soTimeout = soTimeout;
            return this;
        }

        public Builder connectionTimeout(int connectionTimeout){
            this.connectionTimeout = connectionTimeout;
            return this;
        }

        /**
         * Every field goes through the client's setters, so the timeout minimums are applied here.
         * commonHeads is not set by the Builder and must be added afterwards with setCommonHeads.
         */
        public IGGRestAPIClient build(){
            IGGRestAPIClient client = new IGGRestAPIClient();
            client.setRestDomain(restDomain);
            client.setUserAgent(userAgent);
            client.setSoTimeout(soTimeout);
            client.setConnectionTimeout(connectionTimeout);
            return client;
        }
    }
}
