package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

/** The guideline's login scene for one context. */
public class IGGAccountLoginScene {
    public IGGAccountLoginScene(Context context) {
    }
}
