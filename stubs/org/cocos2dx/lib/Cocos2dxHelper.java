package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the cocos2d-x engine's helper: the writable path is the app's files folder.
 */
public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";
    private static String sWritablePath;

    static void init(Activity activity) {
        sWritablePath = activity.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return sWritablePath;
    }

    public static void onEnterBackground() {
        Log.i(TAG, "enter background");
    }
}
