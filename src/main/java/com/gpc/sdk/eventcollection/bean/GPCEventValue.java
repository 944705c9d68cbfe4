package com.gpc.sdk.eventcollection.bean;

import java.util.LinkedHashMap;

/** An event's values, name to value, in the order they were put. */
public class GPCEventValue extends LinkedHashMap<String, String> {
}
