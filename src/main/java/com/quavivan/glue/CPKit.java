/*
 * Forwards the host activity's lifecycle callbacks and the game's requests (login, payment, role
 * events, user center) to one SdkOPDelegate, which SDKFactory creates by reflection when the
 * singleton is built. setup must run before the rest: it builds the OPKit singleton that the
 * delegate and this class use to call back into the game, and then calls the delegate's load. The
 * activity last passed to onCreate is kept for getActivity. A back key press the delegate does not
 * consume starts a two-press exit: a second press within 2000 ms calls the game's onSdkExit.
 */
package com.quavivan.glue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.quavivan.glue.protocol.SdkActivitySupport;
import com.quavivan.glue.protocol.SdkCPDelegate;
import com.quavivan.glue.protocol.SdkOPDelegate;
import com.quavivan.util.Helper;

import java.util.Set;

import org.json.JSONObject;

public final class CPKit {
    /**
     * Created lazily by singleton(). The constructor also creates the delegate, so the first
     * singleton() call triggers the reflective load.
     */
    private static CPKit _singleton;

    private boolean _isDebug;
    /**
     * Time in milliseconds of the last back press that showed the exit tip. It starts at 0, so
     * with a real clock the first press is always more than 2000 ms later than this value.
     */
    private long _backPressedTime;
    /**
     * Set only in onCreate, so it is null until then.
     */
    private Activity _activity;
    private SdkOPDelegate _opDelegate;

    public static CPKit singleton() {
        if (_singleton == null) {
            _singleton = new CPKit();
        }
        return _singleton;
    }

    private CPKit() {
        _isDebug = false;
        _backPressedTime = 0;

        _opDelegate = SDKFactory.createImplementation();
    }

    public boolean isDebug() {
        return _isDebug;
    }

    public Activity getActivity() {
        return _activity;
    }

    /**
     * OPKit.initialize must come before _opDelegate.load(). The default SdkOPDelegate.load calls
     * OPKit.singleton().onSdkLoad, which would hit a null singleton if the order were reversed.
     */
    public void setup(SdkCPDelegate cpDelegate, SdkActivitySupport cpSupport, boolean isDebug) {
        OPKit.initialize(cpDelegate, cpSupport, isDebug);

        _isDebug = isDebug;

        _opDelegate.load();
    }

    /**
     * With the default SdkOPDelegate this returns null, not an empty set.
     */
    public Set<String> getNeedPermissions() {
        return _opDelegate.getNeedPermissions();
    }

    public void onPermissionsGranted(Activity activity) {
        _opDelegate.onPermissionsGranted(activity);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        _activity = activity;

        _opDelegate.onCreate(activity, savedInstanceState);
    }

    public void onResume(Activity activity) {
        _opDelegate.onResume(activity);
    }

    public void onPause(Activity activity) {
        _opDelegate.onPause(activity);
    }

    public void onStart(Activity activity) {
        _opDelegate.onStart(activity);
    }

    public void onRestart(Activity activity) {
        _opDelegate.onRestart(activity);
    }

    public void onStop(Activity activity) {
        _opDelegate.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        _opDelegate.onDestroy(activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        _opDelegate.onNewIntent(activity, intent);
    }

    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        _opDelegate.onRestoreInstanceState(activity, savedInstanceState);
    }

    public void onSaveInstanceState(Activity activity, Bundle outState) {
        _opDelegate.onSaveInstanceState(activity, outState);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        _opDelegate.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        _opDelegate.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        _opDelegate.onConfigurationChanged(activity, newConfig);
    }

    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        _opDelegate.onWindowFocusChanged(activity, hasFocus);
    }

    // keydown
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // For example, with _backPressedTime at 0, a press at t=10000 gives 10000 > 2000, so the
        // time is recorded and the tip resource is passed to Helper. A press at 11500 gives 1500,
        // so onSdkExit is called. A press at 12500 instead gives 2500, which shows the tip again.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Repeat events from a held key are ignored, but they still fall through to return
            // true.
            if (event.getRepeatCount() == 0) {
                if (!_opDelegate.onBackPressed(activity)) {
                    long currentTime = System.currentTimeMillis();
                    if ((currentTime - _backPressedTime) > 2000) {
                        _backPressedTime = currentTime;
                        Helper.shortResTips(activity, "game_s_exit");
                    } else {
                        // _backPressedTime is not reset here, so another press within 2000 ms
                        // would call onSdkExit again.
                        OPKit.singleton().onSdkExit();
                    }
                }
            }
            // Every back key event returns true, including repeats and presses the delegate
            // handled. All other keys return false.
            return true;
        }

        return false;
    }

    public void login(Activity activity) {
        _opDelegate.login(activity);
    }

    public void logout(Activity activity) {
        _opDelegate.logout(activity);
    }

    public void payment(Activity activity, String productId, JSONObject productInfo) {
        _opDelegate.payment(activity, productId, productInfo);
    }

    public final void openGm(Activity activity, JSONObject roleInfo) {
        _opDelegate.openGm(activity, roleInfo);
    }

    public void onRoleEnter(Activity activity, JSONObject roleInfo) {
        // If the delegate returns true, it takes over responding. Otherwise the game gets an
        // immediate response with code 0 and a null error.
        if (_opDelegate.onRoleEnter(activity, roleInfo)) {
            return;
        }

        // default implementation
        OPKit.singleton().onSdkRespEnter(0, null);
    }

    public void onRoleCreated(Activity activity, JSONObject roleInfo) {
        _opDelegate.onRoleCreated(activity, roleInfo);
    }

    public void onRoleLogin(Activity activity, JSONObject roleInfo) {
        _opDelegate.onRoleLogin(activity, roleInfo);
    }

    public void onRoleUpgrade(Activity activity, JSONObject roleInfo) {
        _opDelegate.onRoleUpgrade(activity, roleInfo);
    }

    public void onRoleUseGift(Activity activity, JSONObject roleInfo) {
        _opDelegate.onRoleUseGift(activity, roleInfo);
    }

    public void openUserCenter(Activity activity) {
        _opDelegate.openUserCenter(activity);
    }

    public final boolean hasUserCenter(Activity activity) {
        return _opDelegate.hasUserCenter(activity);
    }
}
