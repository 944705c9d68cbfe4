/*
 * Passport flow scenarios; the WebView activity compares getScenario numbers to choose bind or
 * sign_in.
 */
package com.syvitia.sdk.account.iggpassport.bean;

public enum IGGPassportScenario {
    IGGPassportScenarioBinding(0),
    IGGPassportScenarioLogin(1),
    ;

    private int scenario = 0;

    private IGGPassportScenario(int scenario) {
        this.scenario = scenario;
    }

    public int getScenario() {
        return this.scenario;
    }
}
