package com.syvitia.sdk.realname.bean;

/** The real-name states the service reports: -1 unauthorized, 0 submitted, 1 authorized, 2 denied. */
public enum IGGRealNameVerificationState {
    IGGRealNameVerificationUnauthorized,
    IGGRealNameVerificationSumbitted,
    IGGRealNameVerificationAuthorized,
    IGGRealNameVerificationDenied,
    IGGRealNameVerificationUnknow
}
