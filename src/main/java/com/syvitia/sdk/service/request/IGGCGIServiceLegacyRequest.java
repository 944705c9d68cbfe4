/*
 * Adapts legacy-style CGI calls onto IGGCGIRequestRetryService. legacyPost and legacyGet turn an
 * action name into a URL with IGGURLHelper.getCGIURL, then pick one of three retry-service calls
 * by request type. Each private helper wraps the caller's finish listener in a retry-service
 * listener. That wrapper discards the parsed JSONObject and passes on only the exception and the
 * raw JSON string. All requests from one instance share the single retry service built in the
 * constructor, so its retry setting is fixed once the object exists.
 */
package com.syvitia.sdk.service.request;

import com.syvitia.sdk.DRARIZO;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 接口兼容版本
 */
public class IGGCGIServiceLegacyRequest implements IGGServiceCall.IGGServiceLegacyRequest {

    /**
     * Created once per instance and used by every post and get helper, so retry behaviour is the
     * same for all requests made through this object.
     */
    private IGGCGIRequestRetryService retryService;

    public IGGCGIServiceLegacyRequest(){
        retryService = new IGGCGIRequestRetryService();
        // Retry is switched on only when DRARIZO.sharedInstance() reports UMS transport security
        // enabled. The flag is read once here, so later changes to it do not affect this instance.
        retryService.setUseRetry(DRARIZO.sharedInstance().isUMSTransportSecurityEnabled());
    }

    /**
     * A null requestType makes the enum switch throw NullPointerException before any request is
     * sent. A type matching none of the three cases sends nothing and never calls the listener.
     */
    @Override
    public void legacyPost(String actionName, HashMap<String, String> paramMap, HashMap<String, String> headMap, IGGServiceRequest.RequestType requestType, IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        //根据规则拼接URL
        switch (requestType){
            case UNFLAT_STRUCT:
                postUnflatStruct(IGGURLHelper.getCGIURL(actionName), paramMap, headMap, finishListener);
                break;
            case FLAT_STRUCT:
                postFlatStruct(IGGURLHelper.getCGIURL(actionName), paramMap, headMap, finishListener);
                break;
            case GENERAL:
                postGeneral(IGGURLHelper.getCGIURL(actionName), paramMap, headMap, finishListener);
                break;
        }
    }

    /**
     * The exception and json are passed through exactly as the retry service delivers them. A null
     * finishListener means the result is silently dropped.
     */
    private void postUnflatStruct(String url, HashMap<String, String> paramMap, HashMap<String, String> headMap, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener){
        retryService.postCGIRequestForUnflatStruct(url, paramMap, headMap, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException exception, JSONObject jsonObject, String json) {
                if(finishListener != null){
                    finishListener.onFinished(exception, json);
                }
            }
        });
    }

    /**
     * Same forwarding as the unflat variant, but routed to the retry service's flat-struct POST.
     */
    private void postFlatStruct(String url, HashMap<String, String> paramMap, HashMap<String, String> headMap, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener){
        retryService.postCGIRequestForFlatStruct(url, paramMap, headMap, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException exception, JSONObject jsonObject, String json) {
                if(finishListener != null){
                    finishListener.onFinished(exception, json);
                }
            }
        });
    }

    /**
     * General-format POST; only the raw json string reaches the caller, and the parsed JSONObject
     * is ignored.
     */
    private void postGeneral(String url, HashMap<String, String> paramMap, HashMap<String, String> headMap, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener){
        retryService.postCGIGeneralRequest(url, paramMap, headMap, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException exception, JSONObject jsonObject, String json) {
                if(finishListener != null){
                    finishListener.onFinished(exception, json);
                }
            }
        });
    }

    /**
     * Mirrors legacyPost for GET requests, with the same behaviour for a null or unmatched request
     * type.
     */
    @Override
    public void legacyGet(String actionName, HashMap<String, String> paramMap, HashMap<String, String> headMap, IGGServiceRequest.RequestType requestType, IGGServiceRequest.IGGServiceRequestFinishListener finishListener) {
        //根据规则拼接URL
        switch (requestType){
            case UNFLAT_STRUCT:
                getUnflatStruct(IGGURLHelper.getCGIURL(actionName), paramMap, headMap, finishListener);
                break;
            case FLAT_STRUCT:
                getFlatStruct(IGGURLHelper.getCGIURL(actionName), paramMap, headMap, finishListener);
                break;
            case GENERAL:
                getGeneral(IGGURLHelper.getCGIURL(actionName), paramMap, headMap, finishListener);
                break;
        }
    }

    /**
     * GET callbacks forward e and json unchanged and skip a null listener, matching the POST
     * helpers.
     */
    private void getUnflatStruct(String url, HashMap<String, String> paramMap, HashMap<String, String> headMap, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener){
        retryService.getCGIRequestForUnflatStruct(url, paramMap, headMap, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException e, JSONObject jsonObject, String json) {
                if(finishListener != null){
                    finishListener.onFinished(e, json);
                }
            }
        });
    }

    private void getFlatStruct(String url, HashMap<String, String> paramMap, HashMap<String, String> headMap, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener){
        retryService.getCGIRequestForFlatStruct(url, paramMap, headMap, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException e, JSONObject jsonObject, String json) {
                if(finishListener != null){
                    finishListener.onFinished(e, json);
                }
            }
        });
    }

    /**
     * General-format GET; result handling is the same as in postGeneral.
     */
    private void getGeneral(String url, HashMap<String, String> paramMap, HashMap<String, String> headMap, final IGGServiceRequest.IGGServiceRequestFinishListener finishListener){
        retryService.getCGIGeneralRequest(url, paramMap, headMap, new IGGCGIRequestRetryService.IGGRequestListener() {
            @Override
            public void onIGGRequestFinished(IGGException e, JSONObject jsonObject, String json) {
                if(finishListener != null){
                    finishListener.onFinished(e, json);
                }
            }
        });
    }
}
