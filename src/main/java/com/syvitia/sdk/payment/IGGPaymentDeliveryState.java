package com.syvitia.sdk.payment;

/** Where the payment gateway has got with a submitted purchase (its codes 0, 1 and 2). */
public enum IGGPaymentDeliveryState {
    REQUEST_ACK, PROCESSING, DELIVERED
}
