/*
 * Stand-in for Google Play services' ConnectionResult (a device service that can't run here):
 * the type that a failed connection hands on. The stand-in client never fails.
 */
package com.google.android.gms.common;

/**
 * Carries no error code or resolution, unlike Play services' ConnectionResult, which holds both.
 */
public class ConnectionResult {
}
