package com.gpc.sdk.eventcollection;

/** The SDK's event collection: gives the collectors that send the game's events to the publisher's event service. */
public class GPCEventCollection {
    /** A collector that sends each event as it is pushed, with no queue or lifecycle of its own. */
    public GPCUnmanagedEventCollector unmanagedEventCollector() {
        return new GPCUnmanagedEventCollector();
    }
}
