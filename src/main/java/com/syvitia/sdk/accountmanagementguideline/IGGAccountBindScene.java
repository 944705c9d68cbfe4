/*
 * Wraps one passport binding scene for the account management guideline and hands it to callers.
 */
package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

import com.gpc.sdk.accountmanagementguideline.bindscene.GPCPassportBindingScene;

/** The guideline's binding scene for one context. */
public class IGGAccountBindScene {
    private final GPCPassportBindingScene passportBindingScene = new GPCPassportBindingScene();

    public IGGAccountBindScene(Context context) {
    }

    /**
     * Returns the same scene on each call, created along with this object.
     */
    public GPCPassportBindingScene getPassportBindingScene() {
        return passportBindingScene;
    }
}
