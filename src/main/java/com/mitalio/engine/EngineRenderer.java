/*
 * A Cocos2d-x renderer that makes the surface size match a portrait or landscape design before the
 * engine uses it. It can also skip the normal GL pause while the app is in the background.
 * EngineActivity creates it with the design orientation and turns background drawing on and off.
 */
package com.mitalio.engine;

import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class EngineRenderer extends Cocos2dxRenderer {
    public static final byte DESIGN_ORIENTATION_V = 1;
    public static final byte DESIGN_ORIENTATION_H = 2;

    private byte _designOrientation;
    private boolean _drawInBackground;

    public EngineRenderer(byte designOrientation) {
        _designOrientation = designOrientation;
        _drawInBackground = false;
    }

    public void setDrawInBackground(boolean bg) {
        _drawInBackground = bg;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d("EngineActivity", "EngineRenderer::onSurfaceCreated");
        int screenWidth = mScreenWidth;
        int screenHeight = mScreenHeight;
        // The dimensions are swapped only when they disagree with the design. In portrait,
        // 1920x1080 becomes 1080x1920; in landscape, 1080x1920 becomes 1920x1080. Any other
        // orientation byte leaves them as they are.
        switch (_designOrientation) {
            case DESIGN_ORIENTATION_V: {
                if (screenHeight < screenWidth) {
                    screenWidth = mScreenHeight;
                    screenHeight = mScreenWidth;
                }
            }
            break;
            case DESIGN_ORIENTATION_H: {
                if (screenWidth < screenHeight) {
                    screenWidth = mScreenHeight;
                    screenHeight = mScreenWidth;
                }
            }
            break;
        }  // end of switch

        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        super.onSurfaceCreated(gl, config);
    }


    @Override
    public void handleOnPause() {
        Log.d("EngineActivity", "EngineRenderer::handleOnPause");
        // While background drawing is on, super's pause is skipped and only the enter-background
        // notice is sent, and only once native init has completed.
        if (_drawInBackground) {
            if (mNativeInitCompleted) {
                Cocos2dxHelper.onEnterBackground();
            }
        } else {
            super.handleOnPause();
        }
    }

    @Override
    public void handleOnResume() {
        Log.d("EngineActivity", "EngineRenderer::handleOnResume");
        super.handleOnResume();
    }
}
