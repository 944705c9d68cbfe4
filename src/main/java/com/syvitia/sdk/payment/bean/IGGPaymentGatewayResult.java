package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.IGGPaymentDeliveryState;

/**
 * Entity of IGG payment gateway result
 */
public class IGGPaymentGatewayResult {

    /**
     * Mutable holder filled through setters; every field is null until its setter runs, and
     * getters return the stored reference as is.
     */
    private IGGPaymentDeliveryState deliveryState;
    private IGGGameItem item;
    private String IGGID;


    public void setDeliveryState(IGGPaymentDeliveryState deliveryState) {
        this.deliveryState = deliveryState;
    }

    public void setItem(IGGGameItem item) {
        this.item = item;
    }

    /**
     * Gets current delivery state of payment artifact.
     *
     * @return {@link IGGPaymentDeliveryState}
     */
    public IGGPaymentDeliveryState deliveryState() {
        // Getter without the get prefix, unlike getItem and getIGGID.
        return deliveryState;
    }

    /**
     * Gets current payment gateway item.
     *
     * @return {@link IGGGameItem}
     */
    public IGGGameItem getItem() {
        return item;
    }

    public String getIGGID() {
        return IGGID;
    }

    public void setIGGID(String IGGID) {
        this.IGGID = IGGID;
    }

}
