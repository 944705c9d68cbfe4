package com.syvitia.sdk.accountmanagementguideline;

import android.content.Context;

/** The guideline's binding scene for one context. */
public class IGGAccountBindScene {
    public IGGAccountBindScene(Context context) {
    }
}
