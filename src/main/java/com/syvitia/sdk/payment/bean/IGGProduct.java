package com.syvitia.sdk.payment.bean;

/** A product that the service panel can repay: a shop item by its store product id. */
public class IGGProduct {
    private final String id;

    public IGGProduct(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
