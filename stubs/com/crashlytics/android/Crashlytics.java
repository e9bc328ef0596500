package com.crashlytics.android;

/**
 * Stand-in for Crashlytics, which no registry here serves: the crash reporting kit that Fabric
 * starts.
 */
public class Crashlytics {
}
