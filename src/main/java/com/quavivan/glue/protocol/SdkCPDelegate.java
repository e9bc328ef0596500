/*
 * Callbacks the game implements; OPKit forwards SDK events to them.
 */
package com.quavivan.glue.protocol;

import java.util.Map;

public interface SdkCPDelegate {
    // load config
    void onSdkLoad(Map<String, String> config);
    // init complete
    void onSdkInit();
    // login
    void onSdkLogin(String uid, String token, String adult);
    // logout
    void onSdkLogout();
    // pay
    void onSdkPurchase();

    //manager command
    void performCommand(String command);

    // exit
    void onSdkExit();
    /**
     * Receives the role-entry result. CPKit sends code 0 and a null error when the SDK delegate
     * does not handle entry.
     */
    void onSdkRespEnter(int code, String err);

    //profile
    String getSdkParamater(String key);
    String getSdkProductId(String roleLevel);
    String[] getSdkMetaFields();
}
