/*
 * Wraps one passport login scene for the account management guideline and hands it to callers.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

import com.gpc.sdk.accountmanagementguideline.loginscene.GPCPassportLoginScene;

/** The guideline's login scene for one context. */
public class IGGAccountLoginScene {
    private final GPCPassportLoginScene passportLoginScene = new GPCPassportLoginScene();

    public IGGAccountLoginScene(Context context) {
    }

    /**
     * Returns the same scene on each call, created along with this object.
     */
    public GPCPassportLoginScene getPassportLoginScene() {
        return passportLoginScene;
    }
}
