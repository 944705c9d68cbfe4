package com.syvitia.sdk.account.iggpassport.callback;

import com.syvitia.sdk.account.iggpassport.bean.IGGPassportLoginResult2;
import com.syvitia.sdk.error.IGGException;

/**
 * IGGPassport 登录回调
 */
public interface IGGPassportLoginCallback {
    /**
     * IGGPassport 登录回调
     *
     * @param error 错误信息
     * @param result 登录结果，失败时为 null
     */
    void onResult(IGGException error, IGGPassportLoginResult2 result);
}
