/*
 * Runs the engine activity's lifecycle without native code: a coloured plain View replaces the GL
 * surface, and renderer callbacks queue on one executor thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the cocos2d-x engine's activity; the engine itself is not part of this project. It
 * plays the engine's part so that the game's activities run on Android without the native library:
 * a plain view stands for the game's surface, and the renderer's callbacks run, in order, on one GL
 * thread of its own.
 */
public abstract class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";

    /**
     * Shared by all activities, whereas the engine queues on each surface view's own GL thread.
     */
    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "GLThread");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected FrameLayout mFrameLayout;
    private Cocos2dxRenderer mRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (testTaskRootEnabled() && !isTaskRoot()) {
            finish();
            return;
        }
        Cocos2dxHelper.init(this);
        try {
            onLoadNativeLibraries();
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "no native engine library here, going on without it: " + e.getMessage());
        }

        mFrameLayout = new FrameLayout(this);
        View surface = new View(this);
        surface.setBackgroundColor(0xFF1B3A2A);
        mFrameLayout.addView(surface, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mFrameLayout);

        mRenderer = createRenderer();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mRenderer.mScreenWidth = dm.widthPixels;
        mRenderer.mScreenHeight = dm.heightPixels;
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                mRenderer.onSurfaceCreated(null, null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                mRenderer.handleOnResume();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                mRenderer.handleOnPause();
            }
        });
    }

    /**
     * Empty here, whereas the engine's version loads the native library.
     */
    protected void onLoadNativeLibraries() {
    }

    protected Cocos2dxRenderer createRenderer() {
        return new Cocos2dxRenderer();
    }

    protected boolean testTaskRootEnabled() {
        return true;
    }

    public void runOnGLThread(Runnable runnable) {
        sGLThread.execute(runnable);
    }
}
