package com.gpc.sdk.payment.bean;

/**
 * What the game sends with a purchase: the text goes with the store purchase as its developer payload.
 * The number has no field in the gateway forms of the stores this build holds, so it is not kept.
 */
public class GPCPaymentPayload {
    private final String text;

    public GPCPaymentPayload(String text, int number) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
