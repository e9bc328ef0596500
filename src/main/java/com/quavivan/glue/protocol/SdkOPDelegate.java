/*
 * Base for the SDK implementation that CPKit drives. login, logout and payment are required. The
 * other defaults are: load reports a null config to the game at once, getNeedPermissions returns
 * null, hasUserCenter returns true, onRoleEnter returns false so CPKit sends its own response, and
 * the remaining methods do nothing.
 */
package com.quavivan.glue.protocol;

import android.app.Activity;

import com.quavivan.glue.OPKit;

import java.util.Set;

import org.json.JSONObject;

public abstract class SdkOPDelegate extends LifecycleDelegate implements Fields {
    public void load() {
        // This depends on OPKit being initialized first, which CPKit.setup does before calling
        // load.
        OPKit.singleton().onSdkLoad(null);
    }

    public Set<String> getNeedPermissions() {
        return null;
    }
    public void onPermissionsGranted(Activity activity) {
        // do nothing.
    }

    public abstract void login(Activity activity);
    public abstract void logout(Activity activity);
    public abstract void payment(Activity activity, String productId, JSONObject productInfo);

    public void openGm(Activity activity, JSONObject roleInfo) {
        // do nothing.
    }

    public boolean onRoleEnter(Activity activity, JSONObject roleInfo) {
        return false;
    }

    public void onRoleCreated(Activity activity, JSONObject roleInfo) {
        // do nothing.
    }

    public void onRoleLogin(Activity activity, JSONObject roleInfo) {
        // do nothing.
    }

    public void onRoleUpgrade(Activity activity, JSONObject roleInfo) {
        // do nothing.
    }

    public void onRoleUseGift(Activity activity, JSONObject roleInfo) {
        // do nothing.
    }

    public boolean hasUserCenter(Activity activity) {
        return true;
    }

    public void openUserCenter(Activity activity) {
        // do nothing.
    }
}
