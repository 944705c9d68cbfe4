package com.syvitia.sdk.service.request;

/** GENERAL tries the server list in its order; PICK_OVER starts at the prefix that last answered. */
public enum IGGSALRuleMode {
    GENERAL, PICK_OVER
}
