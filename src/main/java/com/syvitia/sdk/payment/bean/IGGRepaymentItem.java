package com.syvitia.sdk.payment.bean;

/** The product a repayment pays for, by its id (an IGGProduct's id). */
public class IGGRepaymentItem {
    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
