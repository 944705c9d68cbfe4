package com.syvitia.sdk;

/** Told when a value of the SDK changes (DRARIZO.addValueObservor). */
public interface DRARIZOObservior {
    void SDKValueChanged(String key, String value);
}
