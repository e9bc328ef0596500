package com.belrito.zsdk.utils;

import android.content.Context;

/**
 * Stand-in for the publisher's SDK: screen figures read from the resources.
 */
public class DeviceUtils {
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeightInPixels(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
