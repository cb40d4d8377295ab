/*
 * Stand-in for Google Play services' common exceptions (com.google.android.gms.common), which no
 * registry here serves: a plain checked exception that the advertising id client declares.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
