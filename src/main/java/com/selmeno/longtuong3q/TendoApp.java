/*
 * Application class that runs the base app setup first and then starts Fabric with Crashlytics
 * crash reporting.
 */
package com.selmeno.longtuong3q;

import com.crashlytics.android.Crashlytics;
import com.quavivan.sdk.BaseTendoApp;

import io.fabric.sdk.android.Fabric;

public class TendoApp extends BaseTendoApp {

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化Fabric
        Fabric.with(this, new Crashlytics());
    }
}
