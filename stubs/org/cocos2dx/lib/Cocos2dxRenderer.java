package org.cocos2dx.lib;

import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the cocos2d-x engine's renderer: it keeps the surface size and the engine's state,
 * and logs what the engine would do.
 */
public class Cocos2dxRenderer {
    private static final String TAG = "Cocos2dxRenderer";

    protected int mScreenWidth;
    protected int mScreenHeight;
    protected boolean mNativeInitCompleted = false;

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.i(TAG, "engine started on a " + mScreenWidth + "x" + mScreenHeight + " surface");
        mNativeInitCompleted = true;
    }

    public void handleOnPause() {
        if (!mNativeInitCompleted) {
            return;
        }
        Cocos2dxHelper.onEnterBackground();
        Log.i(TAG, "engine paused");
    }

    public void handleOnResume() {
        Log.i(TAG, "engine resumed");
    }
}
