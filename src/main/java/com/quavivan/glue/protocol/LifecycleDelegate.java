/*
 * Base for SDK code that receives the activity callbacks CPKit forwards. Subclasses must implement
 * onCreate, onResume and onPause. Every other hook defaults to doing nothing, so a subclass
 * overrides only what it needs.
 */
package com.quavivan.glue.protocol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public abstract class LifecycleDelegate {
    public abstract void onCreate(Activity activity, Bundle savedInstanceState);
    public void onDestroy(Activity activity) {
        // empty.
    }
    public abstract void onResume(Activity activity);
    public abstract void onPause(Activity activity);
    public void onStart(Activity activity) {
        // empty.
    }
    public void onRestart(Activity activity) {
        // empty.
    }
    public void onStop(Activity activity) {
        // empty.
    }

    public void onNewIntent(Activity activity, Intent intent) {
        // empty.
    }
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        // empty.
    }
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        // empty.
    }
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // empty.
    }
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // empty.
    }
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // empty.
    }
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        // empty.
    }

    /**
     * Returning true tells CPKit.onKeyDown the press was handled, which skips its two-press exit
     * flow. False leaves that flow in charge.
     */
    public boolean onBackPressed(Activity activity) {
        // by default, don't block
        return false;
    }
}
