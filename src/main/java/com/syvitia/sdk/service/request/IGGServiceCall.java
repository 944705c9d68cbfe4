/*
 * Sends one service request over a list of domain prefixes, moving to the next prefix when the
 * request itself cannot be made. call reads the method, path, prefixes, parameters, heads and
 * listener from an IGGServiceRequest and passes them to one of four fallback methods, one for each
 * HTTP verb. Each of those sends through a helper that first points the single shared
 * IGGRestAPIClient at the domain and installs freshly signed common heads, then issues the
 * request. When a domain answers with anything other than a request-level failure, or no prefix is
 * left to try, the prefix may be recorded on the URL builder and the request's finish listener
 * gets the business error code and the raw response data.
 */
package com.syvitia.sdk.service.request;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGUserAgentGenerator;

import java.util.HashMap;
import java.util.List;

public class IGGServiceCall
{
    /**
     * Passed to setPickPrefix so the URL builder can record the prefix that answered.
     */
    private Context                      context;
    /**
     * One REST client serves every send made through this object, and applyCommonHeads overwrites
     * its domain and common heads before each send. They therefore hold whatever the latest send
     * set.
     */
    private IGGRestAPIClient             restAPIClient;
    /**
     * Signs each send; applyCommonHeads reads it again on every send, including retries.
     */
    private IGGServiceCallCommonHeadsBuilder commonHeadsBuilder;
    
    public IGGServiceCall(Context context, String gameId, String secretKey)
    {
        this.context = context;
        this.restAPIClient = createRestAPIClient();
        // The default builder signs with this game id and secret key and sends "2.1" as IGG-Ver.
        this.commonHeadsBuilder = new IGGServiceCallDefaultCommonHeadsBuilder(gameId, secretKey, "2.1");
    }
    
    /**
     * Replaces the signer for all later sends on this object, including retries of a request
     * already in flight, because each retry runs applyCommonHeads again.
     */
    public void setCommonHeadsBuilder(IGGServiceCallCommonHeadsBuilder builder)
    {
        this.commonHeadsBuilder = builder;
    }
    
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // RestAPI
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private IGGRestAPIClient createRestAPIClient()
    {
        // Only the user agent is set here; the domain is set before every send by
        // applyCommonHeads, and the timeouts are left to the REST client builder.
        String userAgent = new IGGUserAgentGenerator().generate();
        
        IGGRestAPIClient.Builder builder = new IGGRestAPIClient.Builder();
        builder.ua(userAgent);
        
        return builder.build();
    }
    
    /**
     * Returns without calling the listener when request is null, when the URL builder gives a null
     * or empty prefix list, or when the method is UPDATE, which has no case in the switch.
     */
    public void call(IGGServiceRequest request, IGGServiceLegacyRequest legacyRequest)
    {
        if (request == null) return;
        
        IGGServiceRequest.RequestMethod method = request.getMethod();
        IGGServiceURLBuilder urlBuilder = request.getServiceURLBuilder();
        final String path = urlBuilder.getPath();
        // Prefixes are tried from index 0, and the fallback methods remove failed entries from
        // this same list object.
        final List<String> allDomains = request.getServiceURLBuilder().getPrefixes();
        final HashMap<String, String> parameters = request.getParameters();
        final HashMap<String, String> heads = request.getHeads();
        final IGGServiceRequest.IGGServiceRequestFinishListener serviceRequestFinishListener = request.getRequestFinishListener();
        
        if (allDomains != null && allDomains.size() > 0)
        {
            // A null method only reaches this switch with a non-empty prefix list, and switching
            // on a null enum throws NullPointerException.
            switch (method) {
                case GET:
                    getWithFallback(urlBuilder, path, allDomains, parameters, heads, serviceRequestFinishListener);
                    break;
                case POST:
                    postWithFallback(urlBuilder, path, allDomains, parameters, heads, serviceRequestFinishListener);
                    break;
                case PUT:
                    putWithFallback(urlBuilder, path, allDomains, parameters, heads, serviceRequestFinishListener);
                    break;
                case PATCH:
                    patchWithFallback(urlBuilder, path, allDomains, parameters, heads, serviceRequestFinishListener);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * This must run before the request's parameters are copied into filters. The default heads
     * builder merges any query string of the stripped path into this same parameters map, so those
     * entries are then sent as filters too.
     */
    private void applyCommonHeads(String domain, String path, HashMap<String, String> parameters)
    {
        restAPIClient.setRestDomain(domain);
        
        IGGRestAPIClient.Heads heads = new IGGRestAPIClient.Heads();
        // The path is signed in stripped form, while the send methods receive the full path.
        heads.putAll(commonHeadsBuilder.build(stripClientPrefix(path), parameters));
        restAPIClient.setCommonHeads(heads);
    }
    
    /**
     * Gives the path used for signing: every "/client/" is removed, so "/client/user/login"
     * becomes "user/login". A null or empty path, or one without "/client/", gives "", and the
     * default heads builder then signs without a Resource entry.
     */
    private String stripClientPrefix(String path)
    {
        String corePath = "";
        if (!TextUtils.isEmpty(path) && path.contains("/client/"))
        {
            corePath = path.replace("/client/", "");
        }
        return corePath;
    }
    
    /**
     * Sends a GET to the first prefix and reuses the same anonymous listener for each retry, so
     * the size check runs again on every answer. Trace with prefixes A, B, C: A fails with
     * CREATE_REQUEST_FAIL, so A is removed and B is tried. B fails the same way, so B is removed
     * and C is tried. C is now the only entry, and whatever C returns goes to the finish listener.
     */
    private void getWithFallback(final IGGServiceURLBuilder urlBuilder, final String path, final List<String> allDomains,
            final HashMap<String, String> parameters, final HashMap<String, String> heads,
            final IGGServiceRequest.IGGServiceRequestFinishListener serviceRequestFinishListener)
    {
        // Reading index 0 is safe because call only dispatches with a non-empty list.
        getResource(allDomains.get(0), path, parameters, heads, new IGGRestAPIClient.ResponseListener()
        {
            
            @Override
            public void onReponse(IGGRestAPIClient.RequestResponse response)
            {
                // More than one prefix is left, so a request-level failure can still move on to
                // the next one.
                if (allDomains.size() > 1)
                {
                    if (response.error.isOccurred())
                    {
                        // Only these three request error codes count as the request not reaching
                        // the domain; any other error is treated as an answer from this domain.
                        if (response.error.requestError == IGGRestAPIClient.RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())
                        {
                            // Dropping the head of the list makes the next prefix index 0. The
                            // list shrinks by one with each retry, so retries stop once one entry
                            // remains.
                            allDomains.remove(0);
                            getResource(allDomains.get(0), path, parameters, heads, this);
                        } else
                        {
                            // The domain answered with a business error, so it is still recorded
                            // as the prefix to pick.
                            urlBuilder.setPickPrefix(context, allDomains.get(0));
                            
                            if (serviceRequestFinishListener != null)
                            {
                                // The business error code is turned into a string for
                                // IGGException.exception on every outcome, success included, so
                                // the listener gets whatever that factory returns for the code.
                                serviceRequestFinishListener.onFinished(IGGException.exception(response.error.businessErrorCode + ""), response.data);
                            }
                        }
                    } else
                    {
                        urlBuilder.setPickPrefix(context, allDomains.get(0));
                        
                        if (serviceRequestFinishListener != null)
                        {
                            serviceRequestFinishListener.onFinished(IGGException.exception(response.error.businessErrorCode + ""), response.data);
                        }
                    }
                } else
                {
                    // This is the last or only prefix, so there is no further fallback and the
                    // listener is called whatever the outcome.
                    if (response.error.isOccurred())
                    {
                        if (response.error.requestError == IGGRestAPIClient.RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())
                        {
                            // request-level failure: pick prefix is left unchanged
                        } else
                        {
                            urlBuilder.setPickPrefix(context, allDomains.get(0));
                        }
                    } else
                    {
                        // A success on the last prefix records it as picked.
                        urlBuilder.setPickPrefix(context, allDomains.get(0));
                    }
                    
                    if (serviceRequestFinishListener != null)
                    {
                        serviceRequestFinishListener.onFinished(IGGException.exception(response.error.businessErrorCode + ""), response.data);
                    }
                }
                
            }
        });
    }
    
    /**
     * The order matters here: applyCommonHeads sets the domain and signs, possibly adding entries
     * to parameters. Only then are the request heads and parameters copied into new Heads and
     * Fliters objects for listResource.
     */
    private void getResource(String domain, String path, HashMap<String, String> parameters, HashMap<String, String> heads, IGGRestAPIClient.ResponseListener responseListener)
    {
        applyCommonHeads(domain, path, parameters);
        
        IGGRestAPIClient.Heads oHeads = new IGGRestAPIClient.Heads();
        oHeads.putAll(heads);
        IGGRestAPIClient.Fliters oFliters = new IGGRestAPIClient.Fliters();
        oFliters.putAll(parameters);
        restAPIClient.listResource(path, oHeads, oFliters, responseListener);
    }
    
    /**
     * Follows the same fallback rules as getWithFallback, sending through createResource for POST.
     */
    private void postWithFallback(final IGGServiceURLBuilder urlBuilder, final String path, final List<String> allDomains,
            final HashMap<String, String> parameters, final HashMap<String, String> heads,
            final IGGServiceRequest.IGGServiceRequestFinishListener serviceRequestFinishListener)
    {
        createResource(allDomains.get(0), path, parameters, heads, new IGGRestAPIClient.ResponseListener()
        {
            
            @Override
            public void onReponse(IGGRestAPIClient.RequestResponse response)
            {
                if (allDomains.size() > 1)
                {
                    if (response.error.isOccurred())
                    {
                        if (response.error.requestError == IGGRestAPIClient.RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())
                        {
                            allDomains.remove(0);
                            createResource(allDomains.get(0), path, parameters, heads, this);
                        } else
                        {
                            urlBuilder.setPickPrefix(context, allDomains.get(0));
                            
                            if (serviceRequestFinishListener != null)
                            {
                                serviceRequestFinishListener.onFinished(IGGException.exception(response.error.businessErrorCode + ""), response.data);
                            }
                        }
                    } else
                    {
                        urlBuilder.setPickPrefix(context, allDomains.get(0));
                        
                        if (serviceRequestFinishListener != null)
                        {
                            serviceRequestFinishListener.onFinished(IGGException.exception(response.error.businessErrorCode + ""), response.data);
                        }
                    }
                } else
                {
                    if (response.error.isOccurred())
                    {
                        if (response.error.requestError == IGGRestAPIClient.RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())
                        {
                            // request-level failure: pick prefix is left unchanged
                        } else
                        {
                            urlBuilder.setPickPrefix(context, allDomains.get(0));
                        }
                    } else
                    {
                        urlBuilder.setPickPrefix(context, allDomains.get(0));
                    }
                    
                    if (serviceRequestFinishListener != null)
                    {
                        serviceRequestFinishListener.onFinished(IGGException.exception(response.error.businessErrorCode + ""), response.data);
                    }
                }
                
            }
        });
    }
    
    /**
     * Works like getResource but issues restAPIClient.createResource.
     */
    private void createResource(String domain, String path, HashMap<String, String> parameters, HashMap<String, String> heads, IGGRestAPIClient.ResponseListener responseListener)
    {
        applyCommonHeads(domain, path, parameters);
        
        IGGRestAPIClient.Heads oHeads = new IGGRestAPIClient.Heads();
        oHeads.putAll(heads);
        IGGRestAPIClient.Fliters oFliters = new IGGRestAPIClient.Fliters();
        oFliters.putAll(parameters);
        restAPIClient.createResource(path, oHeads, oFliters, responseListener);
    }
    
    /**
     * Follows the same fallback rules as getWithFallback, sending through updateResource for PUT.
     */
    private void putWithFallback(final IGGServiceURLBuilder urlBuilder, final String path, final List<String> allDomains,
            final HashMap<String, String> parameters, final HashMap<String, String> heads,
            final IGGServiceRequest.IGGServiceRequestFinishListener serviceRequestFinishListener)
    {
        updateResource(allDomains.get(0), path, parameters, heads, new IGGRestAPIClient.ResponseListener()
        {
            
            @Override
            public void onReponse(IGGRestAPIClient.RequestResponse response)
            {
                if (allDomains.size() > 1)
                {
                    if (response.error.isOccurred())
                    {
                        if (response.error.requestError == IGGRestAPIClient.RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())
                        {
                            allDomains.remove(0);
                            updateResource(allDomains.get(0), path, parameters, heads, this);
                        } else
                        {
                            urlBuilder.setPickPrefix(context, allDomains.get(0));
                            
                            if (serviceRequestFinishListener != null)
                            {
                                serviceRequestFinishListener.onFinished(IGGException.exception(response.error.businessErrorCode + ""), response.data);
                            }
                        }
                    } else
                    {
                        urlBuilder.setPickPrefix(context, allDomains.get(0));
                        
                        if (serviceRequestFinishListener != null)
                        {
                            serviceRequestFinishListener.onFinished(IGGException.exception(response.error.businessErrorCode + ""), response.data);
                        }
                    }
                } else
                {
                    if (response.error.isOccurred())
                    {
                        if (response.error.requestError == IGGRestAPIClient.RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())
                        {
                            // request-level failure: pick prefix is left unchanged
                        } else
                        {
                            urlBuilder.setPickPrefix(context, allDomains.get(0));
                        }
                    } else
                    {
                        urlBuilder.setPickPrefix(context, allDomains.get(0));
                    }
                    
                    if (serviceRequestFinishListener != null)
                    {
                        serviceRequestFinishListener.onFinished(IGGException.exception(response.error.businessErrorCode + ""), response.data);
                    }
                }
                
            }
        });
    }
    
    /**
     * Works like getResource but issues restAPIClient.updateResource.
     */
    private void updateResource(String domain, String path, HashMap<String, String> parameters, HashMap<String, String> heads, IGGRestAPIClient.ResponseListener responseListener)
    {
        applyCommonHeads(domain, path, parameters);
        
        IGGRestAPIClient.Heads oHeads = new IGGRestAPIClient.Heads();
        oHeads.putAll(heads);
        IGGRestAPIClient.Fliters oFliters = new IGGRestAPIClient.Fliters();
        oFliters.putAll(parameters);
        restAPIClient.updateResource(path, oHeads, oFliters, responseListener);
    }
    
    /**
     * Follows the same fallback rules as getWithFallback, sending through patchResource for PATCH.
     */
    private void patchWithFallback(final IGGServiceURLBuilder urlBuilder, final String path, final List<String> allDomains,
            final HashMap<String, String> parameters, final HashMap<String, String> heads,
            final IGGServiceRequest.IGGServiceRequestFinishListener serviceRequestFinishListener)
    {
        patchResource(allDomains.get(0), path, parameters, heads, new IGGRestAPIClient.ResponseListener()
        {
            
            @Override
            public void onReponse(IGGRestAPIClient.RequestResponse response)
            {
                if (allDomains.size() > 1)
                {
                    if (response.error.isOccurred())
                    {
                        if (response.error.requestError == IGGRestAPIClient.RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())
                        {
                            allDomains.remove(0);
                            patchResource(allDomains.get(0), path, parameters, heads, this);
                        } else
                        {
                            urlBuilder.setPickPrefix(context, allDomains.get(0));
                            
                            if (serviceRequestFinishListener != null)
                            {
                                serviceRequestFinishListener.onFinished(IGGException.exception(response.error.businessErrorCode + ""), response.data);
                            }
                        }
                    } else
                    {
                        urlBuilder.setPickPrefix(context, allDomains.get(0));
                        
                        if (serviceRequestFinishListener != null)
                        {
                            serviceRequestFinishListener.onFinished(IGGException.exception(response.error.businessErrorCode + ""), response.data);
                        }
                    }
                } else
                {
                    if (response.error.isOccurred())
                    {
                        if (response.error.requestError == IGGRestAPIClient.RequestError.INVALID_REQUEST_URL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.CREATE_REQUEST_FAIL.getCode() || response.error.requestError == IGGRestAPIClient.RequestError.REQUEST_THROW_EXCEPTION_FAIL.getCode())
                        {
                            // request-level failure: pick prefix is left unchanged
                        } else
                        {
                            urlBuilder.setPickPrefix(context, allDomains.get(0));
                        }
                    } else
                    {
                        urlBuilder.setPickPrefix(context, allDomains.get(0));
                    }
                    
                    if (serviceRequestFinishListener != null)
                    {
                        serviceRequestFinishListener.onFinished(IGGException.exception(response.error.businessErrorCode + ""), response.data);
                    }
                }
                
            }
        });
    }
    
    /**
     * Works like getResource but issues restAPIClient.patchResource.
     */
    private void patchResource(String domain, String path, HashMap<String, String> parameters, HashMap<String, String> heads, IGGRestAPIClient.ResponseListener responseListener)
    {
        applyCommonHeads(domain, path, parameters);
        
        IGGRestAPIClient.Heads oHeads = new IGGRestAPIClient.Heads();
        oHeads.putAll(heads);
        IGGRestAPIClient.Fliters oFliters = new IGGRestAPIClient.Fliters();
        oFliters.putAll(parameters);
        restAPIClient.patchResource(path, oHeads, oFliters, responseListener);
    }
    
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Tool
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    private int socketTimeoutFor(String serviceUrl)
    {
        int timeout = 3000;
        if (serviceUrl.contains("https"))
        {
            timeout = 5000;
        }
        return timeout;
    }
    
    private int connectTimeoutFor(String serviceUrl)
    {
        int timeout = 3000;
        if (serviceUrl.contains("https"))
        {
            timeout = 5000;
        }
        return timeout;
    }
    
    /**
     * Two entry points that take a whole service URL and a RequestType instead of a path and a
     * prefix list; call accepts an instance alongside the request.
     */
    public interface IGGServiceLegacyRequest
    {
        public void legacyGet(String serviceUrl, HashMap<String, String> params, HashMap<String, String> heads,
                IGGServiceRequest.RequestType type, IGGServiceRequest.IGGServiceRequestFinishListener serviceRequestFinishListener);
        
        public void legacyPost(String serviceUrl, HashMap<String, String> params, HashMap<String, String> heads,
                IGGServiceRequest.RequestType type, IGGServiceRequest.IGGServiceRequestFinishListener serviceRequestFinishListener);
        
    }
    
}
