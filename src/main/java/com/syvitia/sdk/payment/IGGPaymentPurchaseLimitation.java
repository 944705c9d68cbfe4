package com.syvitia.sdk.payment;

/** The purchase limits the payment service sets, as the bits of a purchase limit (user 1, device 2). */
public enum IGGPaymentPurchaseLimitation {
    IGGPaymentPurchaseLimitationUser(1),
    IGGPaymentPurchaseLimitationDevice(2),
    IGGPaymentPurchaseLimitationBoth(3);

    private final int value;

    IGGPaymentPurchaseLimitation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
