/*
 * Each sign-in command only writes its name and params to the log; the activity and fragment
 * arguments are never used.
 */
package com.belrito.zsdk.js;

import android.app.Activity;
import android.util.Log;

import com.belrito.zsdk.gui.MobileHaveBackButtonFragment;
import com.belrito.zsdk.gui.MobileWebFragment;

/**
 * Stand-in for the publisher's SDK: the web page's sign-in commands, logged with what they were
 * given.
 */
public class CmdLogin {
    private static final String TAG = "CmdLogin";
    private static CmdLogin sInstance;

    public static CmdLogin getInstance() {
        if (sInstance == null) {
            sInstance = new CmdLogin();
        }
        return sInstance;
    }

    public void libraryLoginFacebook(Activity activity, MobileWebFragment fragment, String params) {
        Log.i(TAG, "libraryLoginFacebook: " + params);
    }

    public void libraryUpgradeFacebook(Activity activity, MobileWebFragment fragment,
            MobileHaveBackButtonFragment backFragment, String params) {
        Log.i(TAG, "libraryUpgradeFacebook: " + params);
    }

    public void libraryLoginGoogleAccount(Activity activity, MobileWebFragment fragment, String params) {
        Log.i(TAG, "libraryLoginGoogleAccount: " + params);
    }

    public void libraryLoginGooglePlay(Activity activity, MobileWebFragment fragment, String params) {
        Log.i(TAG, "libraryLoginGooglePlay: " + params);
    }

    public void pzaeGuest(Activity activity, MobileWebFragment fragment, String params) {
        Log.i(TAG, "pzaeGuest: " + params);
    }

    public void pzaeSuccess(Activity activity, MobileWebFragment fragment, String params) {
        Log.i(TAG, "pzaeSuccess: " + params);
    }

    public void loginzz(Activity activity, MobileWebFragment fragment, String params) {
        Log.i(TAG, "loginzz: " + params);
    }
}
