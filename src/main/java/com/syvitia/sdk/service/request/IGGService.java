/*
 * Runs HttpURLConnection requests as background tasks: plain GET, ETag-conditional GET, form POST,
 * JSON POST, multipart upload and file download, each reporting to a listener callback. Every
 * request method builds an AsyncTask whose doInBackground opens the connection, applies the
 * domain-based User-Agent and any HeaderDelegate headers, sends the request and stores the outcome
 * in a HashMap under string keys such as statuscode, rawresponse and iggerror; onPostExecute reads
 * the same keys and calls the listener. All tasks share one static thread pool, so requests from
 * every instance compete for the same threads and queue. The CGI methods sit on top of the plain
 * GET and form POST calls: they drop 32 trailing characters of the body and parse the rest as JSON
 * before the CGIRequestListener is called. Outside the download and ETag paths, a reply other than
 * 200 is reported as status 0 with code 6000, and any thrown exception as status 0 with code 4000.
 */
package com.syvitia.sdk.service.request;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGUserAgentGenerator;
import com.syvitia.util.AsyncTask;
import com.syvitia.util.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields; the executor, its queue and the domain list are static, so separate
 * IGGService objects behave identically and share the same threads.
 */
public class IGGService {
    private final static String TAG = "IGGService";

    /**
     * These values match the strings passed to IGGException.exception below: 4000 for exceptions
     * thrown while building or running a request, 6000 for a reply other than 200, and 5000 and
     * 5001 only from the CGI result checks for an empty or unusable body.
     */
    public static final int SYSTEM_NETWORK_ERROR = 4000;
    public static final int REMOTE_SERVICE_ERROR = 6000;
    public static final int REMOTE_DATA_EMPTY_ERROR = 5000;
    public static final int REMOTE_DATA_FORMAT_ERROR = 5001;

    /**
     * Both are in milliseconds, as passed to setConnectTimeout and setReadTimeout. Many overloads
     * fill them in when the caller gives none, and the methods that check their single timeout for
     * 0 replace that 0 with SO_TIMEOUT_DELAY.
     */
    public static final int CONNECTION_TIMEOUT_DELAY = 15000;
    public static final int SO_TIMEOUT_DELAY = 15000;

    /**
     * Fixed multipart delimiter used only by the upload that takes a map of files. Each part
     * starts with HYPHENS + BOUNDARY, giving the line -------demo---sdk, and the body ends with
     * that text followed by HYPHENS again; postFileRequest makes its own random boundary instead.
     */
    public static final String BOUNDARY = "-----demo---sdk";
    private static final String HYPHENS = "--";
    private static final String CRLF = "\r\n";

    /**
     * Used as the plus one in both pool sizes.
     */
    private static final int ONE = 0x01;

    /**
     * Pool sizing follows the processor count when the class loads: with 4 cores, CORE_POOL_SIZE
     * is 5 and MAX_POOL_SIZE is 9.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + ONE;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + ONE;

    /**
     * Holds at most 128 waiting tasks. A ThreadPoolExecutor only grows past its core size once
     * this queue is full, and with the default abort policy a task submitted while all
     * MAX_POOL_SIZE threads are busy and 128 tasks wait is rejected with
     * RejectedExecutionException.
     */
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE =
            new LinkedBlockingQueue<Runnable>(128);

    /**
     * Names threads AsyncTask #1, #2 and so on; the AtomicInteger keeps the numbers unique when
     * the pool creates several threads at the same moment.
     */
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + threadNumber.getAndIncrement());
        }
    };

    /**
     * Every request method in this class submits to this executor. Threads above the core count
     * are retired after one idle second; core threads stay, since allowCoreThreadTimeOut is never
     * turned on here.
     */
    private static final Executor THREAD_POOL_EXECUTOR
            = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1,
            TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY);

    // Requests to these domains carry the SDK's own User-Agent
    private static final List<String> USER_AGENT_DOMAINS = new ArrayList<>();

    static {
        // resolveUserAgent matches by substring, so adding an entry affects every URL whose text
        // contains it anywhere, not only in the host part.
        USER_AGENT_DOMAINS.add("alpha.example");
        USER_AGENT_DOMAINS.add("beta-net.example");
        USER_AGENT_DOMAINS.add("beta-com.example");
        USER_AGENT_DOMAINS.add("gamma.example");
        USER_AGENT_DOMAINS.add("delta.example");
    }

    private String resolveUserAgent(String URL) {
        for (String domain : USER_AGENT_DOMAINS) {
            if (URL.contains(domain)) {
                Log.i(TAG, URL + " contains " + domain);
                return new IGGUserAgentGenerator().generate();
            }
        }
        return "";
    }

    /**
     * An empty result, including an empty string from the generator, leaves the connection's
     * default User-Agent in place. This must run before connect or getOutputStream, because
     * request properties cannot be set once the connection is open.
     */
    private void applyUserAgent(String URL, HttpURLConnection connection) {
        String userAgent = resolveUserAgent(URL);
        if (!TextUtils.isEmpty(userAgent)) {
            Log.i(TAG, URL + ":" + userAgent);
            connection.setRequestProperty("User-Agent", userAgent);
        }
    }

    /**
     * Copies every entry of the delegate's map onto the connection; a null delegate, a null map or
     * an empty map adds nothing. setRequestProperty replaces an existing value for the same key,
     * so where each request method calls this, relative to its own headers, decides which value
     * wins.
     */
    private void applyHeaders(HttpURLConnection connection, HeaderDelegate delegate) {
        if (delegate != null) {
            HashMap<String, String> header = delegate.getHeader();
            if (header != null && header.size() > 0) {
                for (String key : header.keySet()) {
                    Log.i(TAG, "getRequest sendHeaders:" + key + "=>" + header.get(key));
                    connection.setRequestProperty(key, header.get(key));
                }
            }
        }
    }

    /**
     * Plain GET with default timeouts and no extra headers. Query values are URL-encoded but keys
     * are not, and the parameter order follows HashMap iteration, so it is unspecified. The
     * listener gets 200 and the body, or 0 with 6000 for any other status, or 0 with 4000 for any
     * thrown exception, including the NullPointerException that URLEncoder.encode throws on a null
     * value.
     */
    public void getRequest(final String URL, final HashMap<String, String> parameters,
                           final GeneralRequestListener listener) {
        AsyncTask<Object, Integer, Object> getRequest = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                HttpURLConnection urlConnection = null;
                // Results pass from doInBackground to onPostExecute in this map under string keys;
                // both sides must spell the keys identically, since a misspelled key yields null
                // rather than a compile error.
                HashMap<String, Object> map = new HashMap<>();
                try {
                    String parametersStr = "";
                    String trueURL;
                    if (parameters != null) {
                        for (String key : parameters.keySet()) {
                            // Builds key=value& for each entry; e.g. {q: "a b"} gives q=a+b&, and
                            // the trailing ampersand is removed below.
                            parametersStr += key + "=" + URLEncoder.encode(parameters.get(key), "utf-8") + "&";
                        }
                    }
                    // An empty string means there are no parameters, from either a null or an
                    // empty map, and then the URL is used unchanged.
                    if (!parametersStr.equals("")) {
                        trueURL = URL + "?" + parametersStr.substring(0, parametersStr.length() - 1);
                    } else {
                        trueURL = URL;
                    }

                    // A trueURL that cannot be parsed throws MalformedURLException here, which
                    // reports 4000 just like the generic catch.
                    URL url = new URL(trueURL);

                    urlConnection = (HttpURLConnection) url.openConnection();

                    applyUserAgent(URL, urlConnection);
                    urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);
                    urlConnection.setReadTimeout(SO_TIMEOUT_DELAY);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Charset", "UTF-8");
                    // The explicit connect is optional; getResponseCode would open the connection
                    // itself.
                    urlConnection.connect();
                    String responseUrl = urlConnection.getURL().toString();
                    Log.i(TAG, "GeneralRequestListener Start requesting: " + responseUrl);

                    // getResponseCode blocks until the status line arrives or the 15-second read
                    // timeout expires; a timeout throws and ends in the 4000 branch.
                    int responseCode = urlConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        map.put("statuscode", responseCode);
                        map.put("rawresponse", FileHelper.readStream(urlConnection.getInputStream()));
                        map.put("iggerror", IGGException.noneException());
                    } else {
                        // The real status is not passed on: any reply other than 200, including
                        // other 2xx codes, reaches the listener as status 0.
                        map.put("statuscode", 0);
                        map.put("rawresponse", null);
                        map.put("iggerror", IGGException.exception("6000"));
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } catch (Exception e) {
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                return map;
            }

            @Override
            protected void onPostExecute(Object object) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) object;
                // Every path through doInBackground stores all three keys, so these casts see
                // their type or null; statusCode is never null, because each branch stores either
                // the response code or 0.
                Integer statusCode = (Integer) map.get("statuscode");
                IGGException iggError = (IGGException) map.get("iggerror");
                String rawResult = map.get("rawresponse") != null ? (String) map.get("rawresponse") : null;
                listener.onGeneralRequestFinished(iggError, statusCode, rawResult);
            }
        };
        // Submits to the shared THREAD_POOL_EXECUTOR, so several requests can be in flight at
        // once, up to the pool's thread and queue limits.
        getRequest.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * isSourceUpdate is true only for a 200 reply; eTag carries the server's ETag header from any
     * reply that produced a status, and is null when an exception was thrown.
     */
    public interface GetRequestWithETagListener {
        void onFinished(IGGException error, boolean isSourceUpdate, String eTag, String response);
    }

    /**
     * Conditional GET with default timeouts; passing the eTag from an earlier onFinished lets the
     * server answer 304 when nothing has changed.
     */
    public void getRequest(final String URL, final HashMap<String, String> parameters, final String ETag,
                           final HeaderDelegate delegate, final GetRequestWithETagListener listener) {
        getRequestWithETag(URL, parameters, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, ETag, delegate, listener);
    }

    /**
     * A 200 reports the new body with isSourceUpdate true; a 304 reports no body, no error and
     * isSourceUpdate false; any other status reports 6000. Unlike the other GET overloads, no
     * statuscode key is stored, and the listener receives the ETag instead.
     */
    private void getRequestWithETag(final String URL, final HashMap<String, String> parameters, final int connectTimeDelay, final int readTimeDelay, final String ETag,
                                    final HeaderDelegate delegate, final GetRequestWithETagListener listener) {
        AsyncTask<Object, Integer, Object> getRequest = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                HttpURLConnection urlConnection = null;
                HashMap<String, Object> map = new HashMap<>();
                try {
                    String parametersStr = "";
                    String trueURL;
                    if (parameters != null) {
                        for (String key : parameters.keySet()) {
                            parametersStr += key + "=" + URLEncoder.encode(parameters.get(key), "utf-8") + "&";
                        }
                    }
                    if (!parametersStr.equals("")) {
                        trueURL = URL + "?" + parametersStr.substring(0, parametersStr.length() - 1);
                    } else {
                        trueURL = URL;
                    }

                    URL url = new URL(trueURL);

                    urlConnection = (HttpURLConnection) url.openConnection();

                    applyUserAgent(URL, urlConnection);
                    //set headers
                    applyHeaders(urlConnection, delegate);
                    urlConnection.setConnectTimeout(connectTimeDelay);
                    urlConnection.setReadTimeout(readTimeDelay);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Charset", "UTF-8");
                    // Delegate headers were applied just above, so a delegate entry for
                    // If-None-Match is replaced here; a null ETag is sent as an empty
                    // If-None-Match header rather than left out.
                    urlConnection.setRequestProperty("If-None-Match", ETag != null ? ETag : "");
                    String responseUrl = urlConnection.getURL().toString();
                    Log.i(TAG, "Get request: " + responseUrl);

                    urlConnection.connect();

                    int responseCode = urlConnection.getResponseCode();
                    Log.e(TAG, "getRequest responseCode:" + responseCode);
                    // getHeaderFields is read whatever the status is, so the ETag below is
                    // captured even from a 304 or an error reply.
                    Map<String, List<String>> parentMap = urlConnection.getHeaderFields();
                    for (Map.Entry<String, List<String>> entry : parentMap.entrySet()) {
                        Log.e(TAG, "Key : " + entry.getKey() + " ,Value : " + entry.getValue());
                    }
                    // This local shadows the ETag parameter from here on; it holds the server's
                    // response header, which is null when the reply has none.
                    String ETag = urlConnection.getHeaderField("ETag");
                    Log.i(TAG, "ETag:" + ETag);
                    map.put("ETag", ETag);

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        String result = FileHelper.readStream(urlConnection.getInputStream());
                        Log.i(TAG, "Get reponse(" + responseUrl + "):" + result);
                        map.put("rawresponse", result);
                        map.put("isSourceUpdate", true);
                        map.put("iggerror", IGGException.noneException());
                    }
                    // Not modified since the given ETag
                    else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        // A 304 is a success with nothing to read, so the caller keeps its cached
                        // copy.
                        map.put("rawresponse", null);
                        map.put("isSourceUpdate", false);
                        map.put("iggerror", IGGException.noneException());
                    }
                    else {
                        // Any other status is an error, but the server ETag stored above still
                        // reaches the listener.
                        map.put("rawresponse", null);
                        map.put("isSourceUpdate", false);
                        map.put("iggerror", IGGException.exception("6000"));
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    map.put("rawresponse", null);
                    // On an exception the ETag is cleared, discarding any value stored before the
                    // failure.
                    map.put("ETag", null);
                    map.put("isSourceUpdate", false);
                    map.put("iggerror", IGGException.exception("4000"));
                } catch (Exception e) {
                    e.printStackTrace();
                    map.put("rawresponse", null);
                    map.put("ETag", null);
                    map.put("isSourceUpdate", false);
                    map.put("iggerror", IGGException.exception("4000"));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                return map;
            }

            @Override
            protected void onPostExecute(Object object) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) object;
                IGGException iggError = (IGGException) map.get("iggerror");
                String eTag = (String) map.get("ETag");
                // Unboxing cannot meet null here, because every branch of doInBackground stores
                // isSourceUpdate.
                boolean isSourceUpdate = (boolean) map.get("isSourceUpdate");
                String result = (String) map.get("rawresponse");
                listener.onFinished(iggError, isSourceUpdate, eTag, result);
            }
        };
        getRequest.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * GET with default timeouts plus delegate headers; forwards to the overload below that takes
     * explicit timeouts.
     */
    public void getRequest(final String URL, final HashMap<String, String> parameters,
                           HeaderDelegate delegate, final GeneralRequestListener listener) {
        getRequest(URL, parameters, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, delegate, listener);
    }

    /**
     * Same flow as the first GET, but with caller-chosen connect and read timeouts and optional
     * headers; doCGIGetRequest and CGIGeneralGetRequest also use it to send their requests.
     * Timeouts are passed straight through, so 0 here means no timeout as HttpURLConnection
     * defines it, unlike the overloads that replace 0 with SO_TIMEOUT_DELAY.
     */
    public void getRequest(final String URL, final HashMap<String, String> parameters,
                           final int connectTimeDelay, final int readTimeDelay,
                           final HeaderDelegate delegate, final GeneralRequestListener listener) {
        AsyncTask<Object, Integer, Object> getRequest = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                HttpURLConnection urlConnection = null;
                HashMap<String, Object> map = new HashMap<>();
                try {
                    String parametersStr = "";
                    if (parameters != null) {
                        for (String key : parameters.keySet()) {
                            parametersStr += key + "=" + URLEncoder.encode(parameters.get(key), "utf-8") + "&";
                        }
                    }
                    String trueURL;
                    if (!parametersStr.equals("")) {
                        trueURL = URL + "?" + parametersStr.substring(0, parametersStr.length() - 1);
                    } else {
                        trueURL = URL;
                    }
                    URL url = new URL(trueURL);

                    urlConnection = (HttpURLConnection) url.openConnection();

                    applyUserAgent(URL, urlConnection);
                    urlConnection.setConnectTimeout(connectTimeDelay);
                    urlConnection.setReadTimeout(readTimeDelay);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Charset", "UTF-8");
                    Log.i(TAG, "GeneralRequestListener Start requesting: " + urlConnection.getURL());
                    //set headers
                    applyHeaders(urlConnection, delegate);
                    // Delegate headers were applied after Charset and after the domain User-Agent,
                    // so a delegate entry with either name replaces them.
                    urlConnection.connect();
                    int responseCode = urlConnection.getResponseCode();
                    Log.e(TAG, "getRequest responseCode:" + responseCode);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        map.put("statuscode", responseCode);
                        String result = FileHelper.readStream(urlConnection.getInputStream());
                        map.put("rawresponse", result);
                        map.put("iggerror", IGGException.noneException());
                    } else {
                        map.put("statuscode", 0);
                        map.put("rawresponse", null);
                        map.put("iggerror", IGGException.exception("6000"));
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } catch (Exception e) {
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                return map;
            }

            @Override
            protected void onPostExecute(Object object) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) object;
                Integer statusCode = (Integer) map.get("statuscode");
                IGGException iggError = (IGGException) map.get("iggerror");
                String rawResult = map.get("rawresponse") != null ? (String) map.get("rawresponse") : null;
                listener.onGeneralRequestFinished(iggError, statusCode, rawResult);
            }
        };
        getRequest.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Headers-returning GET with no delegate; overload resolution picks the int-timeout variant
     * below, which receives CONNECTION_TIMEOUT_DELAY (15000) as its read timeout.
     */
    public void getRequest(final String URL, final HashMap<String, String> parameters,
                           final HeadersRequestListener listener) {
        getRequest(URL, parameters, CONNECTION_TIMEOUT_DELAY, null, listener);
    }

    /**
     * Returns the task it started. The connect timeout is always CONNECTION_TIMEOUT_DELAY; only
     * the read timeout follows the argument, and 0 means SO_TIMEOUT_DELAY. On 200 the listener
     * also gets the full response header map; otherwise both headers and body are null.
     */
    public AsyncTask getRequest(final String URL, final HashMap<String, String> parameters, final int timeout,
                                final HeaderDelegate delegate, final HeadersRequestListener listener) {
        AsyncTask<Object, Integer, Object> getRequest = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                HttpURLConnection urlConnection = null;
                HashMap<String, Object> map = new HashMap<>();
                try {
                    String parametersStr = "";
                    String trueURL;
                    if (parameters != null) {
                        for (String key : parameters.keySet()) {
                            parametersStr += key + "=" + URLEncoder.encode(parameters.get(key), "utf-8") + "&";
                        }
                    }
                    if (!parametersStr.equals("")) {
                        trueURL = URL + "?" + parametersStr.substring(0, parametersStr.length() - 1);
                    } else {
                        trueURL = URL;
                    }

                    URL url = new URL(trueURL);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    applyUserAgent(URL, urlConnection);
                    // Delegate headers go on before Charset is set, so a delegate Charset entry is
                    // replaced, while a delegate User-Agent replaces the generated one.
                    applyHeaders(urlConnection, delegate);
                    urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);
                    if (timeout != 0) {
                        Log.i(TAG, "getRequest timeOut:" + timeout);
                        urlConnection.setReadTimeout(timeout);
                    } else {
                        Log.i(TAG, "getRequest timeOut:" + SO_TIMEOUT_DELAY);
                        urlConnection.setReadTimeout(SO_TIMEOUT_DELAY);
                    }
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("Charset", "UTF-8");

                    String responseUrl = urlConnection.getURL().toString();
                    Log.i(TAG, "Get request: " + responseUrl);

                    urlConnection.connect();

                    int responseCode = urlConnection.getResponseCode();
                    Log.e(TAG, "getRequest responseCode:" + responseCode);
                    // Headers are read before the status is checked, but they are passed on only
                    // when the status is 200.
                    Map<String, List<String>> parentMap = urlConnection.getHeaderFields();
                    for (Map.Entry<String, List<String>> entry : parentMap.entrySet()) {
                        Log.e(TAG, "Key : " + entry.getKey() + " ,Value : " + entry.getValue());
                    }
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        map.put("statuscode", responseCode);
                        String result = FileHelper.readStream(urlConnection.getInputStream());
                        Log.i(TAG, "Get reponse(" + responseUrl + "):" + result);
                        map.put("rawresponse", result);
                        map.put("headers", parentMap);
                        map.put("iggerror", IGGException.noneException());
                    }
                    else {
                        map.put("statuscode", 0);
                        map.put("rawresponse", null);
                        map.put("headers", null);
                        map.put("iggerror", IGGException.exception("6000"));
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("headers", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } catch (IOException e) {
                    // IOException has its own catch but stores the same values as the generic
                    // catch below it.
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("headers", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } catch (Exception e) {
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("headers", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                return map;
            }

            @Override
            protected void onPostExecute(Object object) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) object;
                IGGException iggError = (IGGException) map.get("iggerror");
                String rawResult = map.get("rawresponse") != null ? (String) map.get("rawresponse") : null;
                // The stored object is the map returned by getHeaderFields, so this cast matches
                // what doInBackground put there.
                Map<String, List<String>> headers = map.get("headers") != null ? (Map<String, List<String>>) map.get("headers") : null;
                listener.onHeadersRequestFinished(iggError, headers, rawResult);
            }
        };
        getRequest.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
        // The same task that was started is returned, so the caller holds a reference to the
        // running request.
        return getRequest;
    }

    /**
     * Form POST that also returns response headers. The connect timeout is fixed at
     * CONNECTION_TIMEOUT_DELAY, and a timeout of 0 becomes SO_TIMEOUT_DELAY. Unlike the
     * GeneralRequestListener variant, values are joined as given without URLEncoder, and a null
     * value is written as the text null.
     */
    public void postRequest(final String URL, final HashMap<String, String> parameters, final int timeout,
                            final HeaderDelegate delegate, final HeadersRequestListener listener) {
        AsyncTask<Object, Integer, Object> postRequest = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                HttpURLConnection urlConnection = null;
                HashMap<String, Object> map = new HashMap<>();

                try {
                    URL url = new URL(URL);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    applyUserAgent(URL, urlConnection);
                    urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);
                    if (timeout != 0) {
                        Log.i(TAG, "postRequest timeOut:" + timeout);
                        urlConnection.setReadTimeout(timeout);
                    } else {
                        Log.i(TAG, "postRequest timeOut:" + SO_TIMEOUT_DELAY);
                        urlConnection.setReadTimeout(SO_TIMEOUT_DELAY);
                    }
                    urlConnection.setRequestMethod("POST");
                    //set http content communication content type
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setRequestProperty("Charset", "UTF-8");

                    // Applied after Content-Type and Charset, so the delegate can replace either
                    // one.
                    applyHeaders(urlConnection, delegate);

                    // Enable write
                    urlConnection.setDoOutput(true);
                    // Turns on redirect following for this connection only, whatever the
                    // HttpURLConnection default is.
                    urlConnection.setInstanceFollowRedirects(true);

                    String parametersStr = "";
                    if (parameters != null) {
                        // Configure request parameters
                        for (String key : parameters.keySet()) {
                            // e.g. {a: "1", b: "x y"} gives a=1&b=x y& in HashMap order, with the
                            // space kept as is because nothing is encoded here.
                            parametersStr += key + "=" + parameters.get(key) + "&";
                        }
                    }

                    // Drops the final ampersand; with no parameters the body stays empty and an
                    // empty POST is still sent.
                    if (!parametersStr.equals("")) {
                        parametersStr = parametersStr.substring(0, parametersStr.length() - 1);
                    }

                    String responseUrl = urlConnection.getURL().toString();
                    Log.i(TAG, "post request: " + responseUrl);
                    Log.i(TAG, "post request parametersStr(" + responseUrl + "):" + parametersStr);

                    // Write the request body
                    byte[] _postData = new String(parametersStr).getBytes("UTF-8");
                    // getOutputStream opens the connection itself, which is why there is no
                    // connect call; every request property must be set before this point.
                    OutputStream _outputStream = urlConnection.getOutputStream();
                    _outputStream.write(_postData);
                    _outputStream.flush();
                    // The body must be fully written and the stream closed before getResponseCode,
                    // which completes the request and waits for the reply.
                    _outputStream.close();

                    // After request is processed on server, get result
                    int responseCode = urlConnection.getResponseCode();
                    Log.e(TAG, "postRequest responseCode:" + responseCode);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // Headers are read only on a 200 here, while the GET variant reads them
                        // before checking the status.
                        Map<String, List<String>> parentMap = urlConnection.getHeaderFields();
                        for (Map.Entry<String, List<String>> entry : parentMap.entrySet()) {
                            Log.e(TAG, "Key : " + entry.getKey() + " ,Value : " + entry.getValue());
                        }
                        map.put("statuscode", responseCode);
                        String result = FileHelper.readStream(urlConnection.getInputStream());
                        Log.i(TAG, "post reponse(" + responseUrl + "):" + result);
                        map.put("rawresponse", result);
                        map.put("headers", parentMap);
                        map.put("iggerror", IGGException.noneException());
                    } else {
                        map.put("statuscode", 0);
                        map.put("rawresponse", null);
                        map.put("headers", null);
                        map.put("iggerror", IGGException.exception("6000"));
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("headers", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } catch (Exception e) {
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("headers", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                return map;
            }

            @Override
            protected void onPostExecute(Object object) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) object;
                IGGException iggError = (IGGException) map.get("iggerror");
                String rawResult = map.get("rawresponse") != null ? (String) map.get("rawresponse") : null;
                Map<String, List<String>> headers = map.get("headers") != null ? (Map<String, List<String>>) map.get("headers") : null;
                listener.onHeadersRequestFinished(iggError, headers, rawResult);
            }
        };
        postRequest.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Defaults overload: it resolves to the four-argument int variant, so the read timeout becomes
     * CONNECTION_TIMEOUT_DELAY (15000 ms) and no delegate is used.
     */
    public void postRequest(final String URL, final HashMap<String, String> parameters,
                            final GeneralRequestListener listener) {
        postRequest(URL, parameters, CONNECTION_TIMEOUT_DELAY, listener);
    }

    /**
     * The listener type selects the GeneralRequestListener int overload, which receives 15000 as
     * its read timeout along with the given delegate.
     */
    public void postRequest(final String URL, final HashMap<String, String> parameters,
                            final HeaderDelegate delegate, final GeneralRequestListener listener) {
        postRequest(URL, parameters, CONNECTION_TIMEOUT_DELAY, delegate, listener);
    }

    /**
     * The connect timeout is fixed at CONNECTION_TIMEOUT_DELAY, and the argument becomes the read
     * timeout.
     */
    public void postRequest(final String URL, final HashMap<String, String> parameters, final int timeout,
                            final GeneralRequestListener listener) {
        postRequest(URL, parameters, CONNECTION_TIMEOUT_DELAY, timeout, null, listener);
    }

    /**
     * As above, with delegate headers.
     */
    public void postRequest(final String URL, final HashMap<String, String> parameters, final int timeout,
                            final HeaderDelegate delegate, final GeneralRequestListener listener) {
        postRequest(URL, parameters, CONNECTION_TIMEOUT_DELAY, timeout, delegate, listener);
    }

    /**
     * Main form POST, used by the shorter overloads and by both CGI POST paths. Non-null values
     * are URL-encoded, null values are written as key=null, and keys are never encoded; a timeout
     * of 0 becomes SO_TIMEOUT_DELAY, while connectTimeout is passed straight through.
     */
    public void postRequest(final String URL, final HashMap<String, String> parameters, final int connectTimeout,
                            final int timeout, final HeaderDelegate delegate, final GeneralRequestListener listener) {
        AsyncTask<Object, Integer, Object> postRequest = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                HttpURLConnection urlConnection = null;
                HashMap<String, Object> map = new HashMap<>();

                try {
                    URL url = new URL(URL);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    applyUserAgent(URL, urlConnection);
                    urlConnection.setConnectTimeout(connectTimeout);
                    if (timeout != 0) {
                        Log.i(TAG, "postRequest timeOut:" + timeout);
                        urlConnection.setReadTimeout(timeout);
                    } else {
                        Log.i(TAG, "postRequest timeOut:" + SO_TIMEOUT_DELAY);
                        urlConnection.setReadTimeout(SO_TIMEOUT_DELAY);
                    }
                    urlConnection.setRequestMethod("POST");
                    //set http content communication content type
                    urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    urlConnection.setRequestProperty("Charset", "UTF-8");

                    // Enable write
                    urlConnection.setDoOutput(true);
                    urlConnection.setInstanceFollowRedirects(true);

                    String responseUrl = urlConnection.getURL().toString();
                    Log.i(TAG, "post request:" + responseUrl);

                    // Called after Content-Type and Charset, so delegate entries with the same
                    // names take their place.
                    applyHeaders(urlConnection, delegate);

                    String parametersStr = "";
                    if (parameters != null) {
                        // Configure request parameters
                        for (String key : parameters.keySet()) {
                            // e.g. {name: "a b", token: null} gives name=a+b&token=null&, with
                            // entry order following the HashMap.
                            if (parameters.get(key) != null)
                                parametersStr += key + "=" + URLEncoder.encode(parameters.get(key), "utf-8") + "&";
                            else
                                parametersStr += key + "=" + parameters.get(key) + "&";
                        }
                    }

                    if (!parametersStr.equals("")) {
                        parametersStr = parametersStr.substring(0, parametersStr.length() - 1);
                    }
                    Log.i(TAG, "post request parametersStr(" + responseUrl + "):" + parametersStr);

                    // Write the request body
                    byte[] _postData = new String(parametersStr).getBytes("UTF-8");
                    // Opening the output stream connects; the body is written and the stream
                    // closed before getResponseCode waits for the reply.
                    OutputStream _outputStream = urlConnection.getOutputStream();
                    _outputStream.write(_postData);
                    _outputStream.flush();
                    _outputStream.close();

                    // After request is processed on server, get result
                    int responseCode = urlConnection.getResponseCode();
                    Log.e(TAG, "postRequest responseCode:" + responseCode);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        map.put("statuscode", responseCode);
                        String result = FileHelper.readStream(urlConnection.getInputStream());
                        Log.i(TAG, "post reponse(" + responseUrl + "):" + result);
                        map.put("rawresponse", result);
                        map.put("iggerror", IGGException.noneException());
                    } else {
                        map.put("statuscode", 0);
                        map.put("rawresponse", null);
                        map.put("iggerror", IGGException.exception("6000"));
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } catch (Exception e) {
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                return map;
            }

            @Override
            protected void onPostExecute(Object object) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) object;
                Integer statusCode = (Integer) map.get("statuscode");
                IGGException iggError = (IGGException) map.get("iggerror");
                String rawResult = map.get("rawresponse") != null ? (String) map.get("rawresponse") : null;
                listener.onGeneralRequestFinished(iggError, statusCode, rawResult);
            }

        };
        postRequest.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Multipart upload with default timeouts; the overload below receives CONNECTION_TIMEOUT_DELAY
     * as its read timeout.
     */
    public void postRequest(final String URL, final HashMap<String, String> parameters,
                            final HashMap<String, File> files, final HeaderDelegate delegate, final GeneralRequestListener listener) {
        postRequest(URL, parameters, files, CONNECTION_TIMEOUT_DELAY, delegate, listener);
    }

    /**
     * Multipart form upload: each text parameter, then each file, becomes a part that starts with
     * the fixed BOUNDARY line, and a closing delimiter ends the body. A single catch turns any
     * exception into status 0 with 4000; otherwise the listener gets 200 with the body, or 0 with
     * 6000 for any other status.
     */
    public void postRequest(final String URL, final HashMap<String, String> parameters,
                            final HashMap<String, File> files, final int timeout,
                            final HeaderDelegate delegate,
                            final GeneralRequestListener listener) {
        AsyncTask<Object, Integer, Object> postRequest = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                HashMap<String, Object> map = new HashMap<>();

                HttpURLConnection urlConnection = null;
                try {
                    URL url = new URL(URL);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    applyUserAgent(URL, urlConnection);
                    applyUserAgent(URL, urlConnection);
                    urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);
                    if (timeout != 0) {
                        Log.i(TAG, "postRequest timeOut:" + timeout);
                        urlConnection.setReadTimeout(timeout);
                    } else {
                        Log.i(TAG, "postRequest timeOut:" + SO_TIMEOUT_DELAY);
                        urlConnection.setReadTimeout(SO_TIMEOUT_DELAY);
                    }

                    // Caching is turned off and output turned on before the output stream is
                    // opened.
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoOutput(true);

                    urlConnection.setRequestProperty("Connection", "Keep-Alive");
                    urlConnection.setRequestProperty("Cache-Control", "no-cache");
                    // The boundary in this header must match the delimiter lines written below,
                    // which all use the same BOUNDARY constant.
                    urlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

                    // Applied after the headers above, so a delegate entry for Content-Type or
                    // Cache-Control replaces them.
                    applyHeaders(urlConnection, delegate);

                    // Cannot write to HttpURLConnection after urlConnection.getOutputStream()
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);

                    // Opening the output stream connects, so every header must be set before this
                    // line.
                    DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
                    if (parameters != null && parameters.size() > 0) {
                        for (String key : parameters.keySet()) {
                            // For key name and value bob, the part is the delimiter line,
                            // Content-Disposition: form-data; name="name"; then an empty line,
                            // then bob, with each line ending in CRLF.
                            outputStream.writeBytes(HYPHENS + BOUNDARY + CRLF);
                            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\";" + CRLF);
                            outputStream.writeBytes(CRLF);
                            // Value bytes use the platform default charset from getBytes(); a null
                            // value throws here, and the request reports 4000.
                            outputStream.write(parameters.get(key).getBytes());
                            outputStream.writeBytes(CRLF);
                        }
                    }

                    // Write files
                    if (files != null && files.size() > 0) {
                        for (String key : files.keySet()) {
                            Log.e(TAG, "file name:" + files.get(key).getName());
                            outputStream.writeBytes(HYPHENS + BOUNDARY + CRLF);
                            // The filename is the File's own name, while the form field name is
                            // the map key.
                            outputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + ";filename=\"" + files.get(key).getName() + "\"" + CRLF);
                            outputStream.writeBytes(CRLF);

                            // Each file stream is closed in its finally block even when the copy
                            // throws, before the exception reaches the outer catch.
                            InputStream inputStream = new FileInputStream(files.get(key));
                            try {
                                byte[] buffer = new byte[inputStream.available()];
                                inputStream.read(buffer);
                                outputStream.write(buffer);
                            } finally {
                                inputStream.close();
                            }

                            // CRLF ends the part before the next delimiter line.
                            outputStream.writeBytes(CRLF);
                        }
                    }

                    // Closing delimiter: HYPHENS after BOUNDARY marks the end of the whole
                    // multipart body.
                    outputStream.writeBytes(HYPHENS + BOUNDARY + HYPHENS + CRLF);

                    outputStream.flush();
                    // The stream is closed before getResponseCode waits for the reply.
                    outputStream.close();

                    // After request is processed on server, get result
                    int responseCode = urlConnection.getResponseCode();
                    Log.e(TAG, "postRequest responseCode:" + responseCode);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        map.put("statuscode", responseCode);
                        String result = FileHelper.readStream(urlConnection.getInputStream());
                        Log.i(TAG, "postRequest result:" + result);
                        map.put("rawresponse", result);
                        map.put("iggerror", IGGException.noneException());
                    } else {
                        map.put("statuscode", 0);
                        map.put("rawresponse", null);
                        map.put("iggerror", IGGException.exception("6000"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                return map;
            }

            @Override
            protected void onPostExecute(Object object) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) object;
                Integer statusCode = (Integer) map.get("statuscode");
                IGGException iggError = (IGGException) map.get("iggerror");
                String rawResult = map.get("rawresponse") != null ? (String) map.get("rawresponse") : null;
                listener.onGeneralRequestFinished(iggError, statusCode, rawResult);
            }
        };
        postRequest.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * JSON POST with the default connect timeout.
     */
    public void postJSONRequest(final String URL, final String jsonString,
                                final GeneralRequestListener listener) {
        postJSONRequest(URL, jsonString, CONNECTION_TIMEOUT_DELAY, listener);
    }

    /**
     * Sends parameter as a UTF-8 application/json body with no HeaderDelegate. The read timeout is
     * fixed at SO_TIMEOUT_DELAY, and only the connect timeout follows the argument. A null
     * parameter throws at getBytes and is reported as 4000.
     */
    public void postJSONRequest(final String URL, final String parameter,
                                final int connectionTimeOut, final GeneralRequestListener listener) {
        AsyncTask<Object, Integer, Object> postJSONRequest = new AsyncTask<Object, Integer, Object>() {

            // Reads the stream to its end in 1024-byte chunks and then closes it;
            // ByteArrayOutputStream.toString() decodes the bytes with the platform default
            // charset.
            final String readInputAsString(InputStream in) throws IOException {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                byte data[] = new byte[1024];
                int length;
                while ((length = in.read(data)) != -1) {
                    bo.write(data, 0, length);
                }
                in.close();
                String s = bo.toString();// Default encoding
                bo.close();
                return s;
            }

            @Override
            protected Object doInBackground(Object... arg0) {
                HttpURLConnection urlConnection = null;
                HashMap<String, Object> map = new HashMap<>();

                try {
                    URL url = new URL(URL);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    applyUserAgent(URL, urlConnection);
                    applyUserAgent(URL, urlConnection);
                    urlConnection.setConnectTimeout(connectionTimeOut);
                    urlConnection.setReadTimeout(SO_TIMEOUT_DELAY);
                    urlConnection.setRequestMethod("POST");
                    // Content-Type is the only header set here apart from the domain User-Agent.
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    // Enable write
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);
                    // Disable cache
                    urlConnection.setUseCaches(false);
                    urlConnection.setInstanceFollowRedirects(true);
                    // The explicit connect still allows output because setDoOutput was set before
                    // it; request properties cannot be changed after this call.
                    urlConnection.connect();

                    Log.i(TAG, "postJSONRequest doInBackground params:" + parameter);

                    // The whole JSON text goes out in one write, and the stream is closed before
                    // getResponseCode reads the reply.
                    DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                    wr.write(parameter.getBytes(StandardCharsets.UTF_8));
                    wr.flush();
                    wr.close();

                    // Get return code 200 Successful request
                    int responseCode = urlConnection.getResponseCode();
                    Log.i(TAG, "postJSONRequest responseCode:" + responseCode);

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        map.put("statuscode", responseCode);
                        // Uses the local reader instead of FileHelper.readStream, so decoding
                        // follows the platform default charset.
                        String result = readInputAsString(urlConnection.getInputStream());
                        Log.i(TAG, "postJSONRequest result:" + result);
                        map.put("rawresponse", result);
                        map.put("iggerror", IGGException.noneException());
                    } else {
                        map.put("statuscode", 0);
                        map.put("rawresponse", null);
                        map.put("iggerror", IGGException.exception("6000"));
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } catch (Exception e) {
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                return map;
            }

            @Override
            protected void onPostExecute(Object object) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) object;
                Integer statusCode = (Integer) map.get("statuscode");
                IGGException iggError = (IGGException) map.get("iggerror");
                String rawResult = map.get("rawresponse") != null ? (String) map.get("rawresponse") : null;
                listener.onGeneralRequestFinished(iggError, statusCode, rawResult);
            }

        };
        postJSONRequest.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * In this class's requests, statusCode is 200 with the body on success, and otherwise 0 with a
     * null body, while iggError carries 4000 or 6000.
     */
    public interface GeneralRequestListener {
        void onGeneralRequestFinished(IGGException iggError, Integer statusCode, String response);
    }

    /**
     * file is non-null only after a successful save; response holds a short status text or an
     * exception message.
     */
    public interface DownloadRequestListener {
        void onDownloadRequestFinished(IGGException iggError, String response, File file);
    }

    /**
     * Supplies extra request headers for each call; the request methods read it once inside
     * doInBackground, before connecting.
     */
    public interface HeaderDelegate {
        HashMap<String, String> getHeader();
    }

    public interface IGGServiceCommonHeads {
        Map<String, String> heads();
    }

    /**
     * headers is the full response header map from a 200 reply, and null otherwise.
     */
    public interface HeadersRequestListener {
        void onHeadersRequestFinished(IGGException iggError, Map<String, List<String>> headers, String response);
    }

    /**
     * result is the JSON object chosen by the CGI helpers; receivedJson is the response text,
     * which on success is trimmed in notifyCGIResult and left whole in notifyCGIGeneralResult.
     */
    public interface CGIRequestListener {
        void onCGIRequestFinished(IGGException iggError, JSONObject result, String receivedJson);
    }

    /**
     * Form POST whose JSON reply is narrowed to result and then to its child 0, using default
     * timeouts and no headers.
     */
    public void CGIPostRequest(String url,
                               HashMap<String, String> params,
                               CGIRequestListener listener) {
        doCGIPostRequest(url,
                params,
                CONNECTION_TIMEOUT_DELAY,
                SO_TIMEOUT_DELAY,
                false,
                null,
                listener);
    }

    /**
     * As above, with delegate headers.
     */
    public void CGIPostRequest(String url,
                               HashMap<String, String> params,
                               HeaderDelegate delegate,
                               CGIRequestListener listener) {
        doCGIPostRequest(url,
                params,
                CONNECTION_TIMEOUT_DELAY,
                SO_TIMEOUT_DELAY,
                false,
                delegate,
                listener);
    }

    /**
     * As the first CGIPostRequest, with caller-chosen timeouts.
     */
    public void CGIPostRequest(String url,
                               HashMap<String, String> params,
                               final int connectTimeDelay,
                               final int readTimeDelay,
                               CGIRequestListener listener) {
        doCGIPostRequest(url,
                params,
                connectTimeDelay,
                readTimeDelay,
                false,
                null,
                listener);
    }

    public void CGIPostRequest(String url,
                               HashMap<String, String> params,
                               final int connectTimeDelay,
                               final int readTimeDelay,
                               HeaderDelegate delegate,
                               CGIRequestListener listener) {
        doCGIPostRequest(url,
                params,
                connectTimeDelay,
                readTimeDelay,
                false,
                delegate,
                listener);
    }

    /**
     * Passes true, so the listener gets the result object itself without going down into its child
     * 0.
     */
    public void CGIPostRequestForFlatStruct(String url,
                                            HashMap<String, String> params,
                                            HeaderDelegate delegate,
                                            CGIRequestListener listener) {
        doCGIPostRequest(url,
                params,
                CONNECTION_TIMEOUT_DELAY,
                SO_TIMEOUT_DELAY,
                true,
                delegate,
                listener);
    }

    public void CGIPostRequestForFlatStruct(String url,
                                            HashMap<String, String> params,
                                            final int connectTimeDelay,
                                            final int readTimeDelay,
                                            CGIRequestListener listener) {
        doCGIPostRequest(url,
                params,
                connectTimeDelay,
                readTimeDelay,
                true,
                null,
                listener);
    }

    public void CGIPostRequestForFlatStruct(String url,
                                            HashMap<String, String> params,
                                            final int connectTimeDelay,
                                            final int readTimeDelay,
                                            HeaderDelegate delegate,
                                            CGIRequestListener listener) {
        doCGIPostRequest(url,
                params,
                connectTimeDelay,
                readTimeDelay,
                true,
                delegate,
                listener);
    }

    /**
     * GET counterpart that passes false, going down to result and then to 0.
     */
    public void CGIGetRequestForUnflatStruct(String url,
                                             HashMap<String, String> params,
                                             CGIRequestListener listener) {
        doCGIGetRequest(url,
                params,
                CONNECTION_TIMEOUT_DELAY,
                SO_TIMEOUT_DELAY,
                false,
                null,
                listener);
    }

    public void CGIGetRequestForUnflatStruct(String url,
                                             HashMap<String, String> params,
                                             HeaderDelegate delegate,
                                             CGIRequestListener listener) {
        doCGIGetRequest(url,
                params,
                CONNECTION_TIMEOUT_DELAY,
                SO_TIMEOUT_DELAY,
                false,
                delegate,
                listener);
    }

    public void CGIGetRequestForUnflatStruct(String url,
                                             HashMap<String, String> params,
                                             final int connectTimeDelay,
                                             final int readTimeDelay,
                                             CGIRequestListener listener) {
        doCGIGetRequest(url,
                params,
                connectTimeDelay,
                readTimeDelay,
                false,
                null,
                listener);
    }

    public void CGIGetRequestForUnflatStruct(String url,
                                             HashMap<String, String> params,
                                             final int connectTimeDelay,
                                             final int readTimeDelay,
                                             HeaderDelegate delegate,
                                             CGIRequestListener listener) {
        doCGIGetRequest(url,
                params,
                connectTimeDelay,
                readTimeDelay,
                false,
                delegate,
                listener);
    }

    /**
     * GET that passes true, returning the result object itself.
     */
    public void CGIGetRequest(String url,
                              HashMap<String, String> params,
                              HeaderDelegate delegate,
                              CGIRequestListener listener) {
        doCGIGetRequest(url,
                params,
                CONNECTION_TIMEOUT_DELAY,
                SO_TIMEOUT_DELAY,
                true,
                delegate,
                listener);
    }

    public void CGIGetRequest(String url,
                              HashMap<String, String> params,
                              CGIRequestListener listener) {
        doCGIGetRequest(url,
                params,
                CONNECTION_TIMEOUT_DELAY,
                SO_TIMEOUT_DELAY,
                true,
                null,
                listener);
    }

    public void CGIGetRequest(String url,
                              HashMap<String, String> params,
                              final int connectTimeDelay,
                              final int readTimeDelay,
                              CGIRequestListener listener) {
        doCGIGetRequest(url,
                params,
                connectTimeDelay,
                readTimeDelay,
                true,
                null,
                listener);
    }

    public void CGIGetRequest(String url,
                              HashMap<String, String> params,
                              final int connectTimeDelay,
                              final int readTimeDelay,
                              HeaderDelegate delegate,
                              CGIRequestListener listener) {
        doCGIGetRequest(url,
                params,
                connectTimeDelay,
                readTimeDelay,
                true,
                delegate,
                listener);
    }

    /**
     * Turns a transport result into a CGI callback through a fixed chain of checks, each of which
     * ends the call: a reported error is forwarded unchanged, a status other than 200 becomes
     * 6000, a null body 5000, and a body under 32 characters 5001. A longer body loses its last 32
     * characters, the rest must parse as a JSON object, and the listener gets result or result.0,
     * depending on getNestChildJson.
     */
    private void notifyCGIResult(IGGException iggError,
                                 Integer statusCode,
                                 String result,
                                 boolean getNestChildJson,
                                 CGIRequestListener listener) {
        if (iggError.isOccurred()) {
            Log.e("CGIPostRequest", "CGIPostRequest failed responseString:" + result);
            listener.onCGIRequestFinished(iggError, null, result);
            return;
        }

        // check http status code
        if (statusCode != HttpURLConnection.HTTP_OK) {
            // statusCode is unboxed for this comparison; the request methods in this class always
            // supply a non-null value.
            Log.e(TAG, "The response status code is " + statusCode + "but not HttpStatus.SC_OK");
            listener.onCGIRequestFinished(
                    IGGException.exception("6000"),
                    null,
                    result);
            return;
        }
        // check response content
        if (result == null) {
            Log.e(TAG, "Can not read response content");
            listener.onCGIRequestFinished(
                    IGGException.exception("5000"),
                    null,
                    result);
            return;
        }

        // check length of response content
        if (result.length() < 32) {
            // e.g. a 31-character body is rejected here, while a 32-character one passes, leaves
            // an empty string, fails JSON parsing and reports 5001.
            Log.e(TAG, "The length of response content is invalid. Actual length is: " + result.length());
            listener.onCGIRequestFinished(
                    IGGException.exception("5001"),
                    null,
                    result);
            return;
        } else {
            // strip the trailing 32 characters
            String RESULT = result.substring(0, result.length() - 32);
            // For a 50-character body, characters 0 to 17 are parsed and the final 32 are dropped.
            Log.i(TAG, "result:" + RESULT);
            try {
                JSONObject json = new JSONObject(RESULT);
                // When true the listener gets the result object; when false it gets result's
                // member 0. A missing member makes getChildObject return null, so the listener can
                // get noneException together with a null JSON object.
                if (getNestChildJson) {
                    JSONObject child = getChildObject("result", json);
                    listener.onCGIRequestFinished(IGGException.noneException(), child, RESULT);
                } else {
                    JSONObject child = getChildObject("result", json);
                    // A missing result skips the lookup of 0 and passes null.
                    JSONObject nestChild = child != null ? getChildObject("0", child) : null;
                    listener.onCGIRequestFinished(IGGException.noneException(), nestChild, RESULT);
                }
            } catch (JSONException je) {
                // Text that is not a JSON object reports 5001 along with the untrimmed body.
                je.printStackTrace();
                listener.onCGIRequestFinished(
                        IGGException.exception("5001"),
                        null,
                        result);
            }
        }
    }

    /**
     * Returns null instead of throwing when name is absent or is not an object, since
     * getJSONObject throws JSONException in both cases and it is caught here.
     */
    private JSONObject getChildObject(String name, JSONObject object) {
        JSONObject child = null;
        try {
            child = object.getJSONObject(name);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return child;
    }

    /**
     * Runs the explicit-timeout GET and passes its callback to notifyCGIResult; timeouts go
     * through unchanged, so 0 means no timeout.
     */
    protected void doCGIGetRequest(String url,
                                   HashMap<String, String> params,
                                   final int connectTimeDelay,
                                   final int readTimeDelay,
                                   final boolean isGetNestChildJson,
                                   HeaderDelegate delegate,
                                   final CGIRequestListener listener) {
        // The anonymous listener captures isGetNestChildJson and listener, so the choice between
        // result and result.0 is fixed when the request starts.
        this.getRequest(url, params, connectTimeDelay, readTimeDelay, delegate, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException iggError, Integer statusCode, String responseString) {
                notifyCGIResult(iggError,
                        statusCode,
                        responseString,
                        isGetNestChildJson,
                        listener);
            }
        });
    }

    /**
     * POST counterpart: it goes through the URL-encoding form POST overload, where a read timeout
     * of 0 becomes SO_TIMEOUT_DELAY.
     */
    protected void doCGIPostRequest(String url,
                                    HashMap<String, String> params,
                                    final int connectTimeDelay,
                                    final int readTimeDelay,
                                    final boolean isGetNestChildJson,
                                    HeaderDelegate delegate,
                                    final CGIRequestListener listener) {
        this.postRequest(url, params, connectTimeDelay, readTimeDelay, delegate,
                new GeneralRequestListener() {
                    @Override
                    public void onGeneralRequestFinished(IGGException iggError, Integer statusCode, String responseString) {
                        notifyCGIResult(iggError,
                                statusCode,
                                responseString,
                                isGetNestChildJson,
                                listener);
                    }
                });
    }

    /**
     * Same checks as notifyCGIResult, except that a null body reports 5001 instead of 5000, and
     * the whole parsed object is passed on with the untrimmed body as receivedJson.
     */
    private void notifyCGIGeneralResult(IGGException iggError,
                                        Integer statusCode,
                                        String result,
                                        CGIRequestListener listener) {
        if (iggError.isOccurred()) {
            listener.onCGIRequestFinished(iggError, null, result);
            return;
        }

        // check http status code
        if (statusCode != HttpURLConnection.HTTP_OK) {
            Log.e(TAG, "The response status code is " + statusCode + "but not HttpStatus.SC_OK");
            listener.onCGIRequestFinished(
                    IGGException.exception("6000"),
                    null,
                    result);
            return;
        }
        // check response content
        if (result == null) {
            Log.e(TAG, "Can not read response content");
            listener.onCGIRequestFinished(
                    IGGException.exception("5001"),
                    null,
                    result);
            return;
        }

        // check length of response content
        if (result.length() < 32) {
            Log.e(TAG, "The length of response content is invalid. Actual length is: " + result.length());
            listener.onCGIRequestFinished(
                    IGGException.exception("5001"),
                    null,
                    result);
            return;
        } else {
            // strip the trailing 32 characters
            String RESULT = result.substring(0, result.length() - 32);
            // Only the parsed text is trimmed; the callback below still gets the full body,
            // including its final 32 characters.
            Log.i(TAG, "CGIGeneralPostRequest result:" + RESULT);
            try {
                JSONObject json = new JSONObject(RESULT);
                listener.onCGIRequestFinished(IGGException.noneException(), json, result);
            } catch (JSONException je) {
                je.printStackTrace();
                listener.onCGIRequestFinished(
                        IGGException.exception("5001"),
                        null,
                        result);
            }
        }
    }

    public void CGIGeneralPostRequest(String url,
                                      HashMap<String, String> params,
                                      CGIRequestListener listener) {
        this.CGIGeneralPostRequest(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, null, listener);
    }

    public void CGIGeneralPostRequest(String url,
                                      HashMap<String, String> params,
                                      HeaderDelegate delegate,
                                      CGIRequestListener listener) {
        this.CGIGeneralPostRequest(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, delegate, listener);
    }

    /**
     * Form POST through the URL-encoding overload, with the result handled by
     * notifyCGIGeneralResult.
     */
    public void CGIGeneralPostRequest(String url,
                                      HashMap<String, String> params,
                                      final int connectTimeDelay,
                                      final int readTimeDelay,
                                      HeaderDelegate delegate, final CGIRequestListener listener) {
        // The captured listener receives exactly one callback, from whichever check in
        // notifyCGIGeneralResult ends the chain.
        this.postRequest(url, params, connectTimeDelay, readTimeDelay, delegate, new GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGException iggError, Integer statusCode, String responseString) {
                notifyCGIGeneralResult(iggError, statusCode, responseString, listener);
            }
        });
    }

    public void CGIGeneralGetRequest(String url,
                                     HashMap<String, String> params,
                                     CGIRequestListener listener) {
        this.CGIGeneralGetRequest(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY, null,
                listener);
    }

    public void CGIGeneralGetRequest(String url,
                                     HashMap<String, String> params,
                                     HeaderDelegate delegate,
                                     CGIRequestListener listener) {
        this.CGIGeneralGetRequest(url, params, CONNECTION_TIMEOUT_DELAY, SO_TIMEOUT_DELAY,
                delegate, listener);
    }

    /**
     * GET through the explicit-timeout overload, so a timeout of 0 is not replaced with a default
     * here.
     */
    public void CGIGeneralGetRequest(String url,
                                     HashMap<String, String> params,
                                     final int connectTimeDelay,
                                     final int readTimeDelay,
                                     HeaderDelegate delegate, final CGIRequestListener listener) {
        // The GET reports 200 or 0, and notifyCGIGeneralResult applies its checks in order.
        this.getRequest(url, params, connectTimeDelay, readTimeDelay, delegate, new GeneralRequestListener() {
            @Override
            public void onGeneralRequestFinished(IGGException iggError, Integer statusCode, String responseString) {

                notifyCGIGeneralResult(iggError, statusCode, responseString, listener);
            }

        });
    }

    /**
     * Uploads one file from a path, plus text fields, as multipart form data with a random
     * boundary. The file part is named fileParameterName and gives newFileName as its filename,
     * whatever the name on disk is. The read timeout is fixed at 5000 ms. parameters must not be
     * null, since it is iterated without a check; a null map throws and the listener receives
     * 4000.
     */
    public void postFileRequest(final String URL, final String pathToOurFile, final String newFileName,
                                final String fileParameterName, final HashMap<String, String> parameters,
                                final HeaderDelegate delegate,
                                final GeneralRequestListener listener) {
        AsyncTask<Object, Integer, Object> postRequest = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                HttpURLConnection urlConnection = null;
                HashMap<String, Object> map = new HashMap<>();

                try {
                    // A new UUID is made for each request and used as the boundary, so the
                    // delimiter text differs on every upload.
                    final String boundary = UUID.randomUUID().toString();
                    URL url = new URL(URL);
                    urlConnection = (HttpURLConnection) url.openConnection();

                    applyUserAgent(URL, urlConnection);
                    // Delegate headers are applied before the properties below, so Content-Type
                    // and the others set afterwards replace delegate values with the same names.
                    applyHeaders(urlConnection, delegate);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("connection", "keep-alive");
                    urlConnection.setRequestProperty("Charsert", "UTF-8");
                    urlConnection.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);
                    // Build the form parameter parts
                    StringBuilder stringBuffer = new StringBuilder();
                    // Each field becomes a part with its own plain-text Content-Type and 8bit
                    // transfer encoding; the parts are built in memory and written in one call.
                    for (Map.Entry<String, String> entry : parameters.entrySet()) {
                        stringBuffer.append(HYPHENS).append(boundary).append(CRLF);
                        stringBuffer.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + CRLF);
                        stringBuffer.append("Content-Type: text/plain; charset=" + "UTF-8"
                                + CRLF);
                        stringBuffer.append("Content-Transfer-Encoding: 8bit" + CRLF);
                        stringBuffer.append(CRLF);
                        stringBuffer.append(entry.getValue());
                        stringBuffer.append(CRLF);
                    }
                    DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
                    // getOutputStream connects, so the request properties are fixed from here on;
                    // the field bytes use the platform default charset.
                    outputStream.write(stringBuffer.toString().getBytes());// Write all form parameters
                    // Upload the file
                    File file = new File(pathToOurFile);
                    if (file != null) {
                        StringBuilder fileBuffer = new StringBuilder();
                        fileBuffer.append(HYPHENS).append(boundary).append(CRLF);
                        fileBuffer.append("Content-Disposition: form-data; name=\"" + fileParameterName + "\"; filename=\"" + newFileName + "\""
                                + CRLF);
                        fileBuffer.append("Content-Type: application/octet-stream; charset=" + "UTF-8"
                                + CRLF);
                        fileBuffer.append(CRLF);
                        outputStream.write(fileBuffer.toString().getBytes());// Part header
                        // Copy the file contents
                        InputStream inputStream = new FileInputStream(file);
                        // A missing or unreadable path has already thrown FileNotFoundException at
                        // the FileInputStream above, and the generic catch reports it as 4000.
                        try {
                            byte[] fileDataByteArra = new byte[1024];
                            // orientationCode holds the number of bytes returned by each read; the
                            // loop copies 1024-byte chunks until read returns -1, so the file is
                            // streamed rather than loaded whole.
                            int orientationCode = -1;
                            while ((orientationCode = inputStream.read(fileDataByteArra)) != -1) {
                                outputStream.write(fileDataByteArra, 0, orientationCode);
                            }
                        } finally {
                            inputStream.close();
                        }
                        // CRLF closes the file part before the final delimiter.
                        outputStream.write(CRLF.getBytes());
                        // Write the closing boundary
                        StringBuilder lastBuffer = new StringBuilder();
                        // e.g. with boundary abc, the body ends with --abc-- followed by CRLF.
                        String lastkey = HYPHENS + boundary + HYPHENS + CRLF;
                        lastBuffer.append(lastkey);
                        outputStream.write(lastBuffer.toString().getBytes());
                        outputStream.flush();
                        // The status is requested only after the whole body has been flushed, and
                        // the response body is read only on 200.
                        int responseCode = urlConnection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            String _rawResponse = FileHelper.readStream(urlConnection.getInputStream());
                            Log.e(TAG, "rawResponse: " + _rawResponse);
                            map.put("statuscode", responseCode);
                            map.put("rawresponse", _rawResponse);
                            map.put("iggerror", IGGException.noneException());
                        } else {
                            map.put("statuscode", 0);
                            map.put("rawresponse", null);
                            map.put("iggerror", IGGException.exception("6000"));
                        }
                        // The output stream is closed only after the response has been read.
                        outputStream.close();
                        urlConnection.disconnect();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } catch (Exception e) {
                    e.printStackTrace();
                    map.put("statuscode", 0);
                    map.put("rawresponse", null);
                    map.put("iggerror", IGGException.exception("4000"));
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }

                return map;
            }

            @Override
            protected void onPostExecute(Object object) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) object;
                Integer statusCode = (Integer) map.get("statuscode");
                IGGException iggError = (IGGException) map.get("iggerror");
                String rawResult = map.get("rawresponse") != null ? (String) map.get("rawresponse") : null;
                listener.onGeneralRequestFinished(iggError, statusCode, rawResult);
            }
        };
        postRequest.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Downloads httpURL into fileName under path through FileHelper.writeSDFromInput, and accepts
     * the body only when Content-Type is exactly application/octet-stream. Every outcome that does
     * not throw reports noneException, so a caller detects failure from a null file and the
     * rawresponse text; a thrown MalformedURLException or IOException reports 4000 with the
     * exception message.
     */
    public void DownloadFileRequest(final String httpURL, final String fileName, final String path,
                                    final HeaderDelegate delegate,
                                    final DownloadRequestListener listener) {
        AsyncTask<Object, Integer, Object> downloadFileRequest = new AsyncTask<Object, Integer, Object>() {
            @Override
            protected Object doInBackground(Object... arg0) {
                HashMap<String, Object> map = new HashMap<>();
                HttpURLConnection connection;
                InputStream inputStream = null;
                try {
                    // No request method is set, so the HttpURLConnection default of GET is used.
                    URL url = new URL(httpURL);
                    connection = (HttpURLConnection) url.openConnection();

                    applyUserAgent(httpURL, connection);
                    applyHeaders(connection, delegate);
                    connection.setConnectTimeout(CONNECTION_TIMEOUT_DELAY);// Set link timeout
                    connection.setReadTimeout(SO_TIMEOUT_DELAY);
                    // getInputStream sends the GET and throws an IOException for HTTP error
                    // statuses such as 404, so error replies go to the IOException branch and
                    // never reach the content-type check.
                    inputStream = connection.getInputStream();
                    Log.i(TAG, "getContentType=>" + connection.getContentType());
                    // This is an exact string comparison, so a type with parameters, e.g.
                    // application/octet-stream; charset=binary, falls to the else branch.
                    if ("application/octet-stream".equals(connection.getContentType())) {
                        if (inputStream == null) {
                            map.put("file", null);
                            map.put("rawresponse", "inputStream is null");
                            map.put("iggerror", IGGException.noneException());
                        } else {
                            // writeSDFromInput consumes the stream; a null return is reported as a
                            // failed download, still with noneException.
                            File _file = FileHelper.writeSDFromInput(path, fileName, inputStream);
                            if (_file == null) {
                                map.put("file", null);
                                map.put("rawresponse", "download file failed");
                                map.put("iggerror", IGGException.noneException());
                            } else {
                                map.put("file", _file);
                                map.put("rawresponse", "success");
                                map.put("iggerror", IGGException.noneException());
                            }
                        }
                    } else {
                        map.put("file", null);
                        // This fixed message is used for every Content-Type other than the exact
                        // octet-stream value.
                        map.put("rawresponse", "download file failed,ContentType:text/html");
                        map.put("iggerror", IGGException.noneException());
                    }
                } catch (MalformedURLException e) {
                    Log.e(TAG, "MalformedURLException occured: " + e.getMessage());
                    map.put("file", null);
                    map.put("rawresponse", e.getMessage());
                    map.put("iggerror", IGGException.exception("4000"));
                } catch (IOException e) {
                    Log.e(TAG, "IOException occured: " + e.getMessage());
                    map.put("file", null);
                    map.put("rawresponse", e.getMessage());
                    map.put("iggerror", IGGException.exception("4000"));
                } finally {
                    // The stream is closed on every path; if closing fails, the return inside the
                    // catch replaces any stored result, even a saved file, with 4000 and the close
                    // error message.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ex) {
                            Log.e(TAG, "inputStream occured: " + ex.getMessage());
                            map.put("file", null);
                            map.put("rawresponse", ex.getMessage());
                            map.put("iggerror", IGGException.exception("4000"));
                            return map;
                        }
                    }
                }

                return map;
            }

            @Override
            protected void onPostExecute(Object object) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) object;
                IGGException iggError = (IGGException) map.get("iggerror");
                String rawResult = map.get("rawresponse") != null ? (String) map.get("rawresponse") : null;
                File file = map.get("file") != null ? (File) map.get("file") : null;
                // file is null in every failure case, including those reported with noneException.
                listener.onDownloadRequestFinished(iggError, rawResult, file);
            }
        };
        downloadFileRequest.executeOnExecutor(THREAD_POOL_EXECUTOR, (Void) null);
    }
}
