package com.gpc.sdk.eventcollection.bean;

/** The level an event is escalated to; sent with it. */
public enum GPCEventEscalation {
    LEVEL_1
}
