package com.belrito.zsdk.gui;

import android.util.Log;

/**
 * Stand-in for the publisher's SDK: the web page dialog.
 */
public class DialogSocialFragment {
    private static final String TAG = "DialogSocialFragment";

    public void dismiss() {
        Log.i(TAG, "dismiss");
    }
}
