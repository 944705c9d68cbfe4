package com.gpc.sdk.agreementsigning.bean;

import com.syvitia.sdk.agreementsigning.bean.IGGAgreementSigningFile;

import java.util.List;

/**
 * The agreements and consents the player has, as the game's settings show them: type 2 when the
 * consents can be changed there (with the file and options), else only the entry button.
 */
public class GPCAgreementSigningInSetting {
    private final int type;
    private final IGGAgreementSigningFile agreementSigningFile;
    private final List<GPCAgreementSigningOption> agreementOptions;
    private final String localizedForEntryBtn;

    public GPCAgreementSigningInSetting(int type, IGGAgreementSigningFile file, List<GPCAgreementSigningOption> options,
                                        String localizedForEntryBtn) {
        this.type = type;
        this.agreementSigningFile = file;
        this.agreementOptions = options;
        this.localizedForEntryBtn = localizedForEntryBtn;
    }

    public int getType() {
        return type;
    }

    public IGGAgreementSigningFile getAgreementSigningFile() {
        return agreementSigningFile;
    }

    public List<GPCAgreementSigningOption> getAgreementOptions() {
        return agreementOptions;
    }

    public String getLocalizedForEntryBtn() {
        return localizedForEntryBtn;
    }
}
