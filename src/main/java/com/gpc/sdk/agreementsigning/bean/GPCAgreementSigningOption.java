package com.gpc.sdk.agreementsigning.bean;

import com.syvitia.sdk.agreementsigning.bean.IGGAgreement;

import java.util.Map;

/** A consent the player gives or refuses beside the agreements: its label and the agreements it names. */
public class GPCAgreementSigningOption {
    private final String label;
    private final Map<String, IGGAgreement> variables;

    public GPCAgreementSigningOption(String label, Map<String, IGGAgreement> variables) {
        this.label = label;
        this.variables = variables;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, IGGAgreement> getVariables() {
        return variables;
    }
}
