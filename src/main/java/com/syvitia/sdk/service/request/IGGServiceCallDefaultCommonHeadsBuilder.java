/*
 * Builds the signed common heads for every request: a time-based nonce, the game id, the IGG-UDID
 * and IGG-UIID values, an MD5 signature, the API version and any game-wide heads. build first
 * merges the query string of the service URL into the caller's parameter map. putSignature then
 * puts the heads, the URL as Resource and the parameters into one map, orders its keys with
 * sortParams and joins them with buildQueryString and formatParam. Finally it appends the secret
 * key and hashes the result into IGG-Sign.
 */
package com.syvitia.sdk.service.request;

import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.DeviceInfo;
import com.syvitia.sdk.DRARIZO;
import com.syvitia.util.IGGURLEncoder;
import com.syvitia.util.MD5;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IGGServiceCallDefaultCommonHeadsBuilder implements IGGServiceCallCommonHeadsBuilder
{
    private static final String TAG            = "DefaultCommonHeads";
    
    private String              gameId;
    private String              secretKey;
    private String              apiVersion;
    
    public IGGServiceCallDefaultCommonHeadsBuilder(String gameId, String secretKey, String apiVersion)
    {
        this.gameId = gameId;
        this.secretKey = secretKey;
        this.apiVersion = apiVersion;
    }
    
    @Override
    public Map<String, String> build(String serviceURL, Map<String, String> requestParams)
    {
        Map<String, String> heads = new HashMap<String, String>();
        // Milliseconds since the epoch; it is signed, so each build normally gets a different
        // IGG-Sign.
        heads.put("IGG-NonceStr", System.currentTimeMillis() + "");
        heads.put("IGG-GameId", gameId);
        heads.put("IGG-UDID",
                DRARIZO.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
        Log.i(TAG, "IGG-UDID:" + DRARIZO.sharedInstance().getDeviceRegisterId().toGuestDeviceId());
        DeviceInfo deviceInfo = new DeviceInfo(DRARIZO.sharedInstance().getApplication());
        heads.put("IGG-UIID", deviceInfo.getUIID());
        
        try
        {
            // merge the query parameters of the service url into the request parameters
            String[] array = serviceURL.split("\\?");
            if (array != null && array.length > 1)
            {
                String paramsArray[] = array[1].split("&");
                for (String param : paramsArray)
                {
                    // A pair without "=" gives an index of -1, substring throws, and the catch
                    // stops the merge with earlier pairs already added, so "a=1&b" adds only a. A
                    // merged pair replaces an existing parameter with the same name.
                    int index = param.indexOf("=");
                    requestParams.put(param.substring(0, index), param.substring(index + 1));
                }
            }
            
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // IGG-Ver and the game's common heads are put after signing, so they are sent but not covered by IGG-Sign. Any head added
        // before this line is signed.
        putSignature(serviceURL, heads, requestParams);
        heads.put("IGG-Ver", apiVersion);
        heads.putAll(DRARIZO.sharedInstance().getCommonApiRequestHeaders());
        return heads;
    }
    
    /**
     * Keys are merged in the order heads, Resource, params, so a parameter named like a head
     * replaces that value in the signed text but not in the sent heads. When called from build,
     * the heads already hold the nonce, so the map is never empty and IGG-Sign is always set.
     */
    private void putSignature(String resource, Map<String, String> headers, Map<String, String> params)
    {
        Map<String, String> signature = new HashMap<String, String>();
        if (headers != null && headers.size() > 0)
        {
            signature.putAll(headers);
        }
        
        if (!TextUtils.isEmpty(resource))
        {
            Log.i(TAG, "Resource:" + resource);
            signature.put("Resource", resource);
        }
        
        if (params != null && params.size() > 0)
        {
            signature.putAll(params);
        }
        if (signature.size() > 0)
        {
            signature = sortParams(signature);
            String queryString = buildQueryString(signature);
            // The secret key is appended right after the last pair with no separator: for pairs
            // a=1 and b=2 the hashed text is "a=1&b=2" followed directly by the key.
            queryString += this.secretKey;
            MD5 md5 = new MD5();
            String signatureMD5 = md5.getMD5ofStr(queryString);
            headers.put("IGG-Sign", signatureMD5);
        }
    }
    
    /**
     * Bubble-sorts the keys with isGreater and copies them into a LinkedHashMap, so
     * buildQueryString sees them in sorted order. The comparison is by char code, so "IGG-GameId"
     * sorts before "Resource" and both sort before lowercase keys.
     */
    private Map<String, String> sortParams(Map<String, String> params)
    {
        Object array[] = params.keySet().toArray();
        for (int i = 0; i < array.length - 1; i++)
        {
            for (int j = 0; j < array.length - i - 1; j++)
            {
                String temp1 = (String) array[j];
                String temp2 = (String) array[j + 1];
                if (isGreater(temp1, temp2))
                {
                    array[j] = temp2;
                    array[j + 1] = temp1;
                }
            }
        }
        
        Map<String, String> sortedParams = new LinkedHashMap<String, String>();
        for (int i = 0; i < array.length; i++)
        {
            sortedParams.put((String) array[i], params.get(array[i]));
        }
        
        return sortedParams;
    }
    
    /**
     * Compares only the shared length: when one key is a prefix of the other, as with "page" and
     * "pageSize", neither is greater, so the pair keeps the order the HashMap key set gave. A null
     * or empty string is never greater either.
     */
    private boolean isGreater(String a, String b)
    {
        if (a != null && b != null)
        {
            if (!"".equals(a) && !"".equals(b))
            {
                char[] aChars = a.toCharArray();
                char[] bChars = b.toCharArray();
                
                for (int i = 0, length = Math.min(aChars.length, bChars.length); i < length; i++)
                {
                    if (aChars[i] > bChars[i]) { return true; }
                    if (aChars[i] < bChars[i]) { return false; }
                }
                
                return false;
            }
        }
        return false;
    }
    
    /**
     * This needs at least one entry, because the last key is read without a size check;
     * putSignature guarantees this by testing the size first.
     */
    private String buildQueryString(Map<String, String> params)
    {
        List<String> list = new ArrayList<String>(params.keySet());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size() - 1; i++)
        {
            String key = list.get(i);
            sb.append(formatParam(key, params.get(key), true));
            sb.append("&");
        }
        String key = list.get(list.size() - 1);
        sb.append(formatParam(key, params.get(key), true));
        
        return sb.toString();
    }
    
    private String formatParam(String name, String value, boolean enc)
    {
        StringBuilder param = new StringBuilder();
        param.append(name).append("=");
        if (enc)
        {
            try
            {
                param.append(IGGURLEncoder.encode(value));
            } catch (Exception e)
            {
                // If encoding throws, the raw value is signed instead.
                param.append(value);
            }
        } else
        {
            param.append(value);
        }
        return param.toString();
    }
    
}
