package com.syvitia.sdk.service.request;

/** The server lists: UMS for accounts, PMS for payment. */
public enum IGGRuleType {
    UMS, PMS
}
