/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException (com.google.android.gms.common); the
 * Play services here are installed and current, so nothing throws it.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
