package com.gpc.sdk.eventcollection.bean;

/** How much an event matters to the publisher; sent with it. */
public enum GPCEventImportance {
    IMPORTANT
}
