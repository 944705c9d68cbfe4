package com.syvitia.util;

/** A player's sex; its ordinal is what is sent to the server. */
public enum Sex {
    UNKNOWN, MALE, FEMALE
}
