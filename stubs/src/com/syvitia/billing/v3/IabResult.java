/*
 * Stand-in for the IabResult of the in-app billing helper (Google's sample): a Play billing response
 * code (0 is OK) or one of the helper's own negative codes, with its message.
 */
package com.syvitia.billing.v3;

public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
