package com.gpc.sdk.accountmanagementguideline.loginscene;

/** Whether the passport account is bound to a game account (userId), and how to go on. */
public class GPCPassportLoginResult {
    private final boolean hasBound;
    private final String userId;
    private final GPCPassportLoginContext context;

    GPCPassportLoginResult(boolean hasBound, String userId, GPCPassportLoginContext context) {
        this.hasBound = hasBound;
        this.userId = userId;
        this.context = context;
    }

    public boolean isHasBound() {
        return hasBound;
    }

    public String getUserId() {
        return userId;
    }

    public GPCPassportLoginContext getContext() {
        return context;
    }
}
