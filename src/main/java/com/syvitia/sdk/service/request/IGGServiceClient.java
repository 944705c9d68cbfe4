/*
 * Abstract base for service clients that sign and send requests to a single REST domain set by the
 * subclass. The constructor builds the REST client from overridable getters for user agent, domain
 * and timeouts, plus a default heads builder that uses getApiVersion. getResource and
 * createResource each run the send on IGGExcutor's executor with signed heads built for that
 * request alone. wrapListener turns the raw response into a success, business-error or failure
 * callback.
 */
package com.syvitia.sdk.service.request;

import com.syvitia.util.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class IGGServiceClient
{
    private IGGRestAPIClient           restAPIClient;
    
    private IGGServiceCallCommonHeadsBuilder commonHeadsBuilder;
    
    private String                       gameId;
    private String                       secretKey;

    public IGGServiceClient(String gameId, String secretKey)
    {
        super();
        // gameId and secretKey are set before the builders run, so getGameId and getSecretKey
        // already return them inside subclass overrides called from here.
        this.gameId = gameId;
        this.secretKey = secretKey;
        // getRestDomain and getApiVersion are called from this constructor, before any subclass
        // field initializers run, so overrides must not rely on subclass instance fields.
        restAPIClient = createRestAPIClient();
        commonHeadsBuilder = createCommonHeadsBuilder();
    }
    
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // customize config getter
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    protected String getUserAgent()
    {
        // The user agent is empty unless a subclass overrides this.
        return "";
    }
    
    protected int getSoTimeout()
    {
        return IGGRestAPIClient.SO_TIMEOUT_DEFAULT;
    }
    
    protected int getConnectionTimeout()
    {
        return IGGRestAPIClient.CONNECTION_TIMEOUT_DEFAULT;
    }
    
    protected String getGameId()
    {
        return gameId;
    }
    
    protected String getSecretKey()
    {
        return secretKey;
    }
    
    protected abstract String getRestDomain();
    
    protected abstract String getApiVersion();
    
    public void setCommonHeadsBuilder(IGGServiceCallCommonHeadsBuilder builder)
    {
        this.commonHeadsBuilder = builder;
    }
    
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Builder
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private IGGServiceCallCommonHeadsBuilder createCommonHeadsBuilder()
    {
        // Reads the fields directly, so overriding getGameId or getSecretKey does not change what
        // is signed.
        return new IGGServiceCallDefaultCommonHeadsBuilder(gameId, secretKey, getApiVersion());
    }
    
    private IGGRestAPIClient createRestAPIClient()
    {
        IGGRestAPIClient.Builder builder = new IGGRestAPIClient.Builder();
        
        builder.ua(getUserAgent());
        builder.restDomain(getRestDomain());
        builder.soTimeout(getSoTimeout());
        builder.connectionTimeout(getConnectionTimeout());
        
        return builder.build();
    }
    
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Request
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    protected void getResource(final String path, final HashMap<String, String> parameters,
            final HashMap<String, String> heads, final ResponseListener responseListener)
    {
        // The send runs in doInBackground, and onPostExecute does nothing because results arrive
        // through the wrapped listener.
        new AsyncTask<Object, Integer, Object>()
        {
            @Override
            protected Object doInBackground(Object... params)
            {
                // buildHeads is evaluated before buildFliters, so query pairs that the heads
                // builder merges into parameters are also sent as filters.
                restAPIClient.listResource(path, buildHeads(path, parameters, heads), buildFliters(parameters), wrapListener(responseListener));
                return null;
            }
            
            @Override
            protected void onPostExecute(Object reponse)
            {
            }
        }.executeOnExecutor(IGGExcutor.instanceExecutor(), (Void) null);
    }
    
    protected void createResource(final String path, final HashMap<String, String> parameters,
            final HashMap<String, String> heads, final ResponseListener responseListener)
    {
        // Same as getResource, but issues createResource.
        new AsyncTask<Object, Integer, Object>()
        {
            @Override
            protected Object doInBackground(Object... params)
            {
                restAPIClient.createResource(path, buildHeads(path, parameters, heads), buildFliters(parameters), wrapListener(responseListener));
                return null;
            }
            
            @Override
            protected void onPostExecute(Object reponse)
            {
            }
        }.executeOnExecutor(IGGExcutor.instanceExecutor(), (Void) null);
    }
    
    /**
     * wrapListener calls exactly one of these per response: onFail for transport or parsing
     * failures, onBusinessError for a non-zero error.code and onSuccess for zero.
     */
    public static interface ResponseListener
    {
        public void onSuccess(JSONObject response);
        
        public void onBusinessError(int businessErrorCode, JSONObject response);
        
        public void onFail(int errorCode);
    }
    
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // tool
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private IGGRestAPIClient.Heads buildHeads(String path, HashMap<String, String> parameters, HashMap<String, String> heads)
    {
        // Unlike IGGServiceCall, the path is passed in full, without removing "/client/". The signed
        // heads go with this request only: requests of one client overlap, so heads set on the shared
        // REST client could leave with another request.
        IGGRestAPIClient.Heads oHeads = new IGGRestAPIClient.Heads();
        // Common heads go in first, so a request head with the same name, even IGG-Sign, replaces
        // them.
        oHeads.putAll(commonHeadsBuilder.build(path, parameters));
        oHeads.putAll(heads);
        return oHeads;
    }
    
    private IGGRestAPIClient.Fliters buildFliters(HashMap<String, String> parameters)
    {
        IGGRestAPIClient.Fliters oFliters = new IGGRestAPIClient.Fliters();
        oFliters.putAll(parameters);
        return oFliters;
    }

    /**
     * Trace: data {"error":{"code":0}} calls onSuccess, and code 1101 calls onBusinessError(1101,
     * json). Data that is not JSON or has no error.code calls onFail(5001). A null response or
     * null error calls onFail(-1), and a transport error passes its businessErrorCode to onFail.
     */
    private IGGRestAPIClient.ResponseListener wrapListener(final ResponseListener responseListener)
    {
        return new IGGRestAPIClient.ResponseListener()
        {
            @Override
            public void onReponse(IGGRestAPIClient.RequestResponse response)
            {
                if (response == null || response.error == null)
                {
                    responseListener.onFail(-1);
                } else
                {
                    if (!response.error.isOccurred())
                    {
                        try
                        {
                            JSONObject json = new JSONObject(response.data);
                            int errorCode = json.getJSONObject("error").getInt("code");
                            if (errorCode == 0)
                            {
                                responseListener.onSuccess(json);
                            } else
                            {
                                responseListener.onBusinessError(errorCode, json);
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                            responseListener.onFail(5001);
                        }
                    } else
                    {
                        responseListener.onFail(response.error.businessErrorCode);
                    }
                }
            }
        };
    }
    
}
