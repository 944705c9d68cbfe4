/*
 * Plain holder for one service request, with its URL builder, heads, parameters, method and finish
 * listener; the nested Builder fills it and IGGServiceCall.call reads it. Setters and the Builder
 * store the given references as they are, so any map passed in is shared with the request and with
 * whatever later changes it.
 */
package com.syvitia.sdk.service.request;

import com.syvitia.sdk.error.IGGException;

import java.util.HashMap;

public class IGGServiceRequest
{
    public enum RequestMethod {
        /**
         * call has cases only for POST, GET, PUT and PATCH, so a request with UPDATE is dropped
         * without a callback.
         */
        POST, GET, UPDATE, PUT, PATCH;
    }
    
    public enum RequestType {
        /**
         * Passed to the legacyGet and legacyPost methods of
         * IGGServiceCall.IGGServiceLegacyRequest.
         */
        UNFLAT_STRUCT, FLAT_STRUCT, GENERAL;
    }
    
    private IGGServiceURLBuilder                  serviceURLBuilder;
    private HashMap<String, String>               heads;
    /**
     * The heads builder may add the service URL's query pairs to this map while signing, so
     * reusing one map for another request carries those entries over.
     */
    private HashMap<String, String>               parameters;
    /**
     * This must be set before call, because with a non-empty prefix list a null method makes the
     * switch throw.
     */
    private RequestMethod                         method;
    private IGGServiceRequestFinishListener        finishListener;
    
    public IGGServiceURLBuilder getServiceURLBuilder()
    {
        return serviceURLBuilder;
    }
    
    public void setServiceURLBuilder(IGGServiceURLBuilder serviceURLBuilder)
    {
        this.serviceURLBuilder = serviceURLBuilder;
    }
    
    public HashMap<String, String> getHeads()
    {
        return heads;
    }
    
    public void setHeads(HashMap<String, String> heads)
    {
        this.heads = heads;
    }
    
    public HashMap<String, String> getParameters()
    {
        return parameters;
    }
    
    public void setParameters(HashMap<String, String> parameters)
    {
        this.parameters = parameters;
    }
    
    public RequestMethod getMethod()
    {
        return method;
    }
    
    public void setMethod(RequestMethod method)
    {
        this.method = method;
    }
    
    public IGGServiceRequestFinishListener getRequestFinishListener()
    {
        return finishListener;
    }

    public void setRequestFinishListener(IGGServiceRequestFinishListener serviceRequestFinishListener)
    {
        this.finishListener = serviceRequestFinishListener;
    }
    
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    // for builder
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    public static class Builder
    {
        private IGGServiceURLBuilder                  serviceURLBuilder;
        private HashMap<String, String>               heads;
        private HashMap<String, String>               parameters;
        private RequestMethod                         method;
        private IGGServiceRequestFinishListener        finishListener;
        
        public Builder serviceURLBuilder(IGGServiceURLBuilder serviceURLBuilder)
        {
            this.serviceURLBuilder = serviceURLBuilder;
            // Returns the same Builder so calls can be chained.
            return Builder.this;
        }
        
        public Builder heads(HashMap<String, String> heads)
        {
            this.heads = heads;
            return Builder.this;
        }
        
        public Builder parameters(HashMap<String, String> parameters)
        {
            this.parameters = parameters;
            return Builder.this;
        }
        
        public Builder method(RequestMethod method)
        {
            this.method = method;
            return Builder.this;
        }
        
        public Builder requestFinishListener(IGGServiceRequestFinishListener finishListener)
        {
            this.finishListener = finishListener;
            return Builder.this;
        }
        
        /**
         * Each build makes a new request holding the builder's current values. Unset values stay
         * null, and the maps are shared between builds, not copied.
         */
        public IGGServiceRequest build()
        {
            IGGServiceRequest serviceRequest = new IGGServiceRequest();
            serviceRequest.setServiceURLBuilder(serviceURLBuilder);
            serviceRequest.setHeads(heads);
            serviceRequest.setParameters(parameters);
            serviceRequest.setMethod(method);
            serviceRequest.setRequestFinishListener(finishListener);
            return serviceRequest;
        }
    }
    
    /**
     * IGGServiceCall calls this once its fallback ends, passing the exception made from the
     * business error code and the raw response text.
     */
    public interface IGGServiceRequestFinishListener
    {
		void onFinished(IGGException e, String response);
    }
}
