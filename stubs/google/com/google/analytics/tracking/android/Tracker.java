/*
 * Stand-in for Google Analytics' Tracker (an analytics service that can't run here).
 */
package com.google.analytics.tracking.android;

public class Tracker {
}
