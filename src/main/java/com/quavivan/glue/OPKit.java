/*
 * Gives SDK implementation code a static route to the game's SdkCPDelegate and to the optional
 * SdkActivitySupport. singleton() returns null until CPKit.setup calls initialize. Most methods
 * forward one-to-one to the delegate without a null check. The orientation and renderer calls do
 * nothing when no support object was given.
 */
package com.quavivan.glue;

import com.quavivan.glue.protocol.SdkActivitySupport;
import com.quavivan.glue.protocol.SdkCPDelegate;

import java.util.Map;

public final class OPKit {
    private static OPKit _singleton;

    /**
     * Package-private, so it is reached from this package, as in CPKit.setup. Each call replaces
     * the previous instance.
     */
    static void initialize(SdkCPDelegate cpDelegate, SdkActivitySupport cpSupport, boolean isDebug) {
        _singleton = new OPKit(cpDelegate, cpSupport, isDebug);
    }

    public static OPKit singleton() {
        return _singleton;
    }

    private boolean _isDebug;
    private SdkCPDelegate  _cpDelegate;
    private SdkActivitySupport _cpSupport;

    private OPKit(SdkCPDelegate cpDelegate, SdkActivitySupport cpSupport, boolean isDebug) {
        _isDebug = isDebug;
        _cpSupport = cpSupport;
        _cpDelegate = cpDelegate;
    }

    public boolean isDebug() {
        return _isDebug;
    }

    /**
     * Does nothing when cpSupport was passed as null. keepRenderer and freeRenderer follow the
     * same rule.
     */
    public void setOrientation() {
        if (_cpSupport != null) {
            _cpSupport.sdkFixOrientation();
        }
    }

    public void keepRenderer() {
        if (_cpSupport != null) {
            _cpSupport.sdkKeepRenderer();
        }
    }

    public void freeRenderer() {
        if (_cpSupport != null) {
            _cpSupport.sdkFreeRenderer();
        }
    }

    public String getParamater(String key) {
        return _cpDelegate.getSdkParamater(key);
    }

    public String getProductId(String roleLevel) {
        return _cpDelegate.getSdkProductId(roleLevel);
    }

    public String[] getMetaFields() {
        return _cpDelegate.getSdkMetaFields();
    }

    public void onSdkLoad(Map<String, String> config) {
        _cpDelegate.onSdkLoad(config);
    }

    public void onSdkInit() {
        _cpDelegate.onSdkInit();
    }

    public void onSdkLogin(String uid, String token) {
        // This overload always passes "1" as the adult argument.
        onSdkLogin(uid, token, "1");
    }

    public void onSdkLogin(String uid, String token, String adult) {
        _cpDelegate.onSdkLogin(uid, token, adult);
    }

    public void onSdkLogout() {
        _cpDelegate.onSdkLogout();
    }

    public void onSdkPurchase() {
        _cpDelegate.onSdkPurchase();
    }

    public void performCommand(String command) {
        _cpDelegate.performCommand(command);
    }

    public void onSdkExit() {
        _cpDelegate.onSdkExit();
    }

    public void onSdkRespEnter(int code, String err) {
        _cpDelegate.onSdkRespEnter(code, err);
    }
}
