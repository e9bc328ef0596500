/*
 * Each command only writes its name and its params string to one log tag, through one shared
 * instance made on first use; the activity and fragment arguments are never used.
 */
package com.belrito.zsdk.js;

import android.app.Activity;
import android.util.Log;

import com.belrito.zsdk.gui.MobileWebFragment;

/**
 * Stand-in for the publisher's SDK: the web page's dashboard commands, logged with what they were
 * given.
 */
public class CmdDashboard {
    private static final String TAG = "CmdDashboard";
    private static CmdDashboard sInstance;

    public static CmdDashboard getInstance() {
        if (sInstance == null) {
            sInstance = new CmdDashboard();
        }
        return sInstance;
    }

    public void pzaeOpenContact(Activity activity, String params) {
        Log.i(TAG, "pzaeOpenContact: " + params);
    }

    public void pzaeAppInvite(Activity activity, String params) {
        Log.i(TAG, "pzaeAppInvite: " + params);
    }

    public void libraryAppShare(Activity activity, String params) {
        Log.i(TAG, "libraryAppShare: " + params);
    }

    public void pzaeSendEmail(Activity activity, String params) {
        Log.i(TAG, "pzaeSendEmail: " + params);
    }

    public void pzaeSendSMS(Activity activity, String params) {
        Log.i(TAG, "pzaeSendSMS: " + params);
    }

    public void pzaeOpenBrowser(Activity activity, String params) {
        Log.i(TAG, "pzaeOpenBrowser: " + params);
    }

    public void librarypzaeOpenGroup(Activity activity, String params) {
        Log.i(TAG, "librarypzaeOpenGroup: " + params);
    }

    public void pzaeOpenModal(Activity activity, String params) {
        Log.i(TAG, "pzaeOpenModal: " + params);
    }

    public void pzaeMakePhoneCall(Activity activity, String params) {
        Log.i(TAG, "pzaeMakePhoneCall: " + params);
    }

    public void pzaeCopyToClipboard(Activity activity, String params) {
        Log.i(TAG, "pzaeCopyToClipboard: " + params);
    }

    public void libraryOpenFBFanpage(Activity activity, String params) {
        Log.i(TAG, "libraryOpenFBFanpage: " + params);
    }

    public void pzaeChooseFriend(Activity activity, String params) {
        Log.i(TAG, "pzaeChooseFriend: " + params);
    }

    public void trackingFromWeb(Activity activity, String params) {
        Log.i(TAG, "trackingFromWeb: " + params);
    }

    public void mSelectImage(Activity activity, MobileWebFragment fragment, String params) {
        Log.i(TAG, "mSelectImage: " + params);
    }

    public void pzaeGetIssue(Activity activity, MobileWebFragment fragment, String params) {
        Log.i(TAG, "pzaeGetIssue: " + params);
    }

    public void deleteImageData(Activity activity, MobileWebFragment fragment, String params) {
        Log.i(TAG, "deleteImageData: " + params);
    }

    public void clearImageData(Activity activity) {
        Log.i(TAG, "clearImageData");
    }
}
