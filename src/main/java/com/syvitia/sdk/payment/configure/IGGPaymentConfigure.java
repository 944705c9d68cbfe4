/*
 * Process-wide setting, kept in a lazily created singleton, that says whether the Google Play
 * price should be fetched and passed to the billing backend. The flag starts false and changes
 * only through setGetGooglePlayPrice.
 */
package com.syvitia.sdk.payment.configure;

/**
 * IGGPaymentConfigure class
 */
public class IGGPaymentConfigure {

    private static final String TAG = "IGGPaymentConfigure";

    private static IGGPaymentConfigure instance;

    private boolean getGooglePlayPrice;

    /**
     * Synchronized so that concurrent first calls still create only one instance; every later call
     * returns that same object.
     */
    public synchronized static IGGPaymentConfigure sharedInstance() {
        if (instance == null) {
            instance = new IGGPaymentConfigure();
        }
        return instance;
    }

    private IGGPaymentConfigure() {
    }

    /**
     * 是否获取GooglePlay价格且价格传递给计费后台。
     * 默认不获取。
     * @return 是否获取GooglePlay价格
     */
    public boolean isGetGooglePlayPrice() {
        return getGooglePlayPrice;
    }

    /**
     * 设置是否获取GooglePlay价格且价格传递给计费后台。
     * 默认不获取。
     * @param getGooglePlayPrice 是否获取GooglePlay价格。
     */
    public void setGetGooglePlayPrice(boolean getGooglePlayPrice) {
        this.getGooglePlayPrice = getGooglePlayPrice;
    }
}
