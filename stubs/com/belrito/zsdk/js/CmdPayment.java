package com.belrito.zsdk.js;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the publisher's SDK: the web page's payment commands, logged with what they were
 * given.
 */
public class CmdPayment {
    private static final String TAG = "CmdPayment";
    private static CmdPayment sInstance;

    public static CmdPayment getInstance() {
        if (sInstance == null) {
            sInstance = new CmdPayment();
        }
        return sInstance;
    }

    public void pzaePaymentStartIAP(Activity activity, String params) {
        Log.i(TAG, "pzaePaymentStartIAP: " + params);
    }

    public void pzaePaymentSuccess(Activity activity, String params) {
        Log.i(TAG, "pzaePaymentSuccess: " + params);
    }
}
