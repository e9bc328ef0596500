package com.belrito.zsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quavivan.util.Helper;

import java.util.UUID;

/**
 * Stand-in for the publisher's sign-in and billing SDK, which no registry serves. The first check
 * passes at once; sign-in is always as a guest named after this device's id, with a new token each
 * time; billing answers unpaid, unless a test's own call has made it pay. What else it is given is
 * logged.
 */
public class Library {
    private static final String TAG = "Library";
    public static final int ERROR_UNPAID = 402;

    private static Library sInstance;

    private Activity mActivity;
    private OnFirstCheck mOnFirstCheck;
    private LibListener mListener;
    private boolean mPays = false;

    public interface OnFirstCheck {
        void onGetFirstCheck(boolean isFirstCheck);
    }

    public static Library getInstance() {
        if (sInstance == null) {
            sInstance = new Library();
        }
        return sInstance;
    }

    public void setOnFirstCheck(OnFirstCheck onFirstCheck) {
        mOnFirstCheck = onFirstCheck;
    }

    public void setLibListener(LibListener listener) {
        mListener = listener;
    }

    public void beforeInit(Activity activity, String appKey) {
        Log.i(TAG, "beforeInit: " + appKey);
        mActivity = activity;
        mOnFirstCheck.onGetFirstCheck(true);
    }

    /**
     * Signs in as a guest; the result reaches the listener from the main thread's queue, as the
     * SDK's own sign-in screen would answer.
     */
    public void login() {
        final String userName = "guest_" + Helper.getDeviceID(mActivity);
        final String token = UUID.randomUUID().toString();
        Log.i(TAG, "login: " + userName);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListener.onLoginSuccessful(userName, token);
            }
        });
    }

    public void logout() {
        Log.i(TAG, "logout");
    }

    public void payment() {
        if (mPays) {
            String orderId = UUID.randomUUID().toString();
            Log.i(TAG, "payment: paid, order " + orderId);
            mListener.onPaySuccessful(orderId, "", "", "", "", "", "", "", "", "", orderId, "");
        } else {
            Log.i(TAG, "payment: unpaid");
            mListener.onError(ERROR_UNPAID, "unpaid");
        }
    }

    /** For tests alone: whether payment() succeeds from now on. */
    public void setPaysForTest(boolean pays) {
        mPays = pays;
    }

    public void setUserConfig(String serverId, String serverName, String roleId, String roleName) {
        Log.i(TAG, "setUserConfig: " + serverId + ", " + serverName + ", " + roleId + ", " + roleName);
    }

    public void endSession(long sessionMillis) {
        Log.i(TAG, "endSession: " + sessionMillis + " ms");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: " + requestCode + ", " + resultCode);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "onWindowFocusChanged: " + hasFocus);
    }
}
