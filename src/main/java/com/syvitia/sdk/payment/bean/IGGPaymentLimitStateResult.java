/*
 * Holds the outcome of a purchase-limitation query: which limitation applies, whether it currently
 * holds and a message. Each field is set through a plain setter and read back as stored; limit
 * starts false and the other two start null until set.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.IGGPaymentPurchaseLimitation;

/**
 * 商品限制查询结果
 *
 */
public class IGGPaymentLimitStateResult {
    //限制类型
    private IGGPaymentPurchaseLimitation limitation;
    //是否被限制
    private boolean limit;
    //信息
    private String message;

    /**
     * 获取限制类型
     *
     * @return 限制类型
     */
    public IGGPaymentPurchaseLimitation getLimitation() {
        return limitation;
    }

    public void setLimitation(IGGPaymentPurchaseLimitation limitation) {
        this.limitation = limitation;
    }

    /**
     * 该限制状态是否成立
     * @return 是否被限制
     */
    public boolean isLimit() {
        return limit;
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
