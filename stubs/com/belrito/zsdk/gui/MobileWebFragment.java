package com.belrito.zsdk.gui;

import android.util.Log;

/**
 * Stand-in for the publisher's SDK: the web page fragment, whose back button shows or hides.
 */
public class MobileWebFragment {
    private static final String TAG = "MobileWebFragment";

    public void hideButtonBack() {
        Log.i(TAG, "hideButtonBack");
    }

    public void showButtonBack() {
        Log.i(TAG, "showButtonBack");
    }
}
