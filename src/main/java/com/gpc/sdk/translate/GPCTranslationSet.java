package com.gpc.sdk.translate;

import com.syvitia.sdk.DRARIZOConstant;

import java.util.List;

/** The translations of one request, in the order of its sources; ERROR when the service could not translate. */
public class GPCTranslationSet {
    private final DRARIZOConstant.IGGTranslationType type;
    private final List<GPCTranslation> translations;

    GPCTranslationSet(DRARIZOConstant.IGGTranslationType type, List<GPCTranslation> translations) {
        this.type = type;
        this.translations = translations;
    }

    public DRARIZOConstant.IGGTranslationType getType() {
        return type;
    }

    public GPCTranslation getByIndex(int index) {
        return translations.get(index);
    }
}
