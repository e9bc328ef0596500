/*
 * Base Cocos2d-x game activity that connects the engine, crash reporting, the Mitalio SDK admin
 * and the CPKit glue layer. onCreate sets the window flags, shows an optional fading splash,
 * starts crash reporting, initializes the SDK and CPKit, then schedules a permission check. Each
 * lifecycle and input callback is logged and forwarded to CPKit. Permission handling loops through
 * an explanation dialog, the system request and, if permissions are still missing, the app
 * settings page. SDK responses reach Lua as global function calls queued on the GL thread, and
 * subclasses choose the design orientation that configures the renderer.
 */
package com.mitalio.engine;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.mitalio.home.MitalioAdmin;
import com.mitalio.home.protocol.MitalioProxy;
import com.quavivan.glue.CPKit;
import com.quavivan.glue.protocol.SdkActivitySupport;
import com.quavivan.util.Helper;

import java.util.HashSet;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.Cocos2dxRenderer;

public abstract class EngineActivity extends Cocos2dxActivity
        implements MitalioProxy, SdkActivitySupport {
    private static final String TAG = "EngineActivity";
    /**
     * These codes are matched in onRequestPermissionsResult and onActivityResult to spot replies
     * to this class's own permission request and settings screen, and both replies re-run
     * verifyPermissions(false).
     */
    private static final int PERMISSION_REQUEST_CODE = 2019050618;
    private static final int PERMISSION_SETTING_CODE = 2019050619;

    /**
     * Set in onCreate to the most recently created instance, and read by singleton() and
     * respondExit.
     */
    private static EngineActivity _singleton;
    /**
     * Assigned by createRenderer and null until then, so sdkKeepRenderer and sdkFreeRenderer do
     * nothing before the renderer exists.
     */
    private EngineRenderer _renderer = null;

    public static EngineActivity singleton() {
        return _singleton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before anything else in onCreate, so singleton() returns this instance during every
        // step that follows.
        _singleton = this;

        // Window features must be requested before any content is set, so these calls come before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        startSplash();

        // Whether the app is debuggable sets the debug flag for both crash reporting and SDK
        // initialization.
        boolean debug = Helper.isDebuggable(this);
        initBugly(debug);

        // 初始化Sdk
        MitalioAdmin.singleton().init(this, this, this, debug);

        // 初始化CPKit
        CPKit.singleton().onCreate(this, savedInstanceState);

        // 验证&获取权限
        startVerifyPermissions();
    }

    protected void startSplash() {
        String pnm = getPackageName();
        Resources rs = getResources();
        int resId = rs.getIdentifier("game_splash_bg", "drawable", pnm);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeResource(rs, resId, options);
        // A missing image, or one smaller than 5 pixels in both dimensions, skips the splash: a
        // 4x4 image skips it, but a 4x600 image still shows it. In both cases onSplashFinish still
        // runs.
        if (bmp == null || (bmp.getWidth() < 5 && bmp.getHeight() < 5)) {
            onSplashFinish();
            return;
        }

        resId = rs.getIdentifier("game_splash_layout", "layout", pnm);
        final View view = LayoutInflater.from(this)
                .inflate(resId, null, false);
        mFrameLayout.addView(view);
        // The splash stays fully visible for 1500 ms and fades out over 500 ms. It is then removed
        // and onSplashFinish fires, about 2000 ms after this call.
        view.animate()
                .alpha(0.0f)
                .setStartDelay(1500)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mFrameLayout.removeView(view);
                        onSplashFinish();
                    }
                });
    }

    /**
     * A hook for subclasses, run when the splash ends or is skipped; the base version only logs.
     */
    protected void onSplashFinish() {
        Log.d(TAG, "onSplashFinish");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        CPKit.singleton().onResume(this);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        CPKit.singleton().onPause(this);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        CPKit.singleton().onStart(this);
    }

    @Override
    public void onRestart() {
        Log.d(TAG, "onRestart");
        super.onRestart();
        CPKit.singleton().onRestart(this);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
        CPKit.singleton().onStop(this);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // CPKit is told before super.onDestroy, the reverse of the other callbacks, where the
        // framework runs first.
        CPKit.singleton().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");
        super.onNewIntent(intent);
        CPKit.singleton().onNewIntent(this, intent);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.d(TAG, "onRestoreInstanceState");
        CPKit.singleton().onRestoreInstanceState(this, savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        CPKit.singleton().onSaveInstanceState(this, outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult:" + requestCode + ", resultCode:" + resultCode);
        // Coming back from the app settings page re-checks without the explanation dialog, so a
        // permission that is still missing leads again to the dialog that opens settings.
        if (requestCode == PERMISSION_SETTING_CODE) {
            verifyPermissions(false);
        }
        CPKit.singleton().onActivityResult(this, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult:" + requestCode);
        // After the system request, the check runs with force false, so any denial goes to
        // onPermissionsRejected instead of asking again directly.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            verifyPermissions(false);
        }
        CPKit.singleton().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        CPKit.singleton().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged:" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        CPKit.singleton().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown:" + keyCode);
        // CPKit sees the key first, and a true return consumes the event, so the engine never
        // receives it.
        if (CPKit.singleton().onKeyDown(this, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns the base permission set plus whatever CPKit reports. The Set drops duplicates, a
     * null from CPKit adds nothing, and subclasses may override this to change the list.
     */
    protected Set<String> getNeedPermissions() {
        Set<String> result = new HashSet<>();
        result.add(Manifest.permission.READ_PHONE_STATE);
        result.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        result.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Set<String> sdkPermissions = CPKit.singleton().getNeedPermissions();
        if (sdkPermissions != null)
            result.addAll(sdkPermissions);
        return result;
    }

    private Set<String> getMissPermissions() {
        Set<String> result = new HashSet<>();
        Set<String> permissions = getNeedPermissions();
        // A null or empty need-set gives an empty result, which verifyPermissions treats as all
        // granted.
        if (permissions == null || permissions.isEmpty()) {
            return result;
        }

        // pid and uid are only needed by checkPermission below API 23; from M on,
        // checkSelfPermission checks this app directly.
        int pid = 0;
        int uid = 0;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            pid = android.os.Process.myPid();
            uid = android.os.Process.myUid();
        }

        for (String perm : permissions) {
            int status;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                status = checkPermission(perm, pid, uid);
            } else {
                status = checkSelfPermission(perm);
            }
            if (status != PackageManager.PERMISSION_GRANTED)
                result.add(perm);
        }
        return result;
    }

    /**
     * Below API 23 permissions are granted at install, so this reports success at once. Otherwise,
     * with force true, a dialog explains the need and its button issues the runtime request. With
     * force false, missing permissions count as refused and onPermissionsRejected offers the
     * settings page. Example: a first run lacking READ_PHONE_STATE shows the dialog and then the
     * request; if the user denies it, onRequestPermissionsResult calls this with false, which
     * leads to the settings dialog.
     */
    protected void verifyPermissions(boolean force) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onPermissionsGranted();
            return;
        }

        final Set<String> missing = getMissPermissions();
        final int count = missing.size();
        if (count <= 0) {
            onPermissionsGranted();
            return;
        }
        Log.i(TAG, "miss permissions: " + missing);

        if (force) {
            PermissionDialog.popup(this, new PermissionDialog.Listener() {
                @Override
                public void onConfirmClick() {
                    // This is already guaranteed by the early return above for versions below M.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // count was captured when the dialog was built, so the array is sized to
                        // the missing set as it was then.
                        String[] permissions = new String[count];
                        missing.toArray(permissions);
                        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
                    }
                }
            });
        } else {
            onPermissionsRejected();
        }
    }

    /**
     * Waits 1500 ms on a Handler bound to the calling thread's looper, and prints any exception
     * from the check instead of letting it propagate.
     */
    public void startVerifyPermissions() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    verifyPermissions(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1500);
    }

    /**
     * Ends the permission flow by handing control to the SDK admin.
     */
    protected void onPermissionsGranted() {
        Log.d(TAG, "onPermissionsGranted");
        MitalioAdmin.singleton().onPermissionsGranted(this);
    }

    /**
     * The dialog's button opens this app's settings page. Returning from it triggers
     * onActivityResult and a fresh check, so the prompts repeat until every permission is granted.
     */
    protected void onPermissionsRejected() {
        Log.d(TAG, "onPermissionsRejected");
        // 用户禁止权限
        PermissionDialog.popup(this, new PermissionDialog.Listener() {
            @Override
            public void onConfirmClick() {
                openSettingsView(PERMISSION_SETTING_CODE);
            }
        });
    }

    /**
     * Opens the system app-details screen for this package, and its result comes back to
     * onActivityResult with requestCode.
     */
    public void openSettingsView(int requestCode) {
        Uri packageURI = Uri.fromParts("package", this.getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onLoadNativeLibraries() {
        // Loads libcocos2dlua.so, the engine's native library.
        System.loadLibrary("cocos2dlua");
    }

    /**
     * Defaults to portrait and subclasses override it. The value drives both the renderer's size
     * swap and sdkFixOrientation.
     */
    protected byte getDesignOrientation() {
        return EngineRenderer.DESIGN_ORIENTATION_V;
    }

    /**
     * Declared final so every subclass gets an EngineRenderer whose reference is kept for the
     * background-draw toggles.
     */
    @Override
    protected final Cocos2dxRenderer createRenderer() {
        // custom your own renderer
        _renderer = new EngineRenderer(getDesignOrientation());
        return _renderer;
    }

    @Override
    protected boolean testTaskRootEnabled() {
        return false;
    }

    @Override
    public void sdkFixOrientation() {
        // Locks the screen to the design orientation; any other value leaves the requested
        // orientation unchanged.
        switch (getDesignOrientation()) {
            case EngineRenderer.DESIGN_ORIENTATION_V:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case EngineRenderer.DESIGN_ORIENTATION_H:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    @Override
    public void sdkKeepRenderer() {
        // Switches EngineRenderer.handleOnPause between its background path and the normal engine
        // pause.
        if (_renderer != null) {
            _renderer.setDrawInBackground(true);
        }
    }

    @Override
    public void sdkFreeRenderer() {
        if (_renderer != null) {
            _renderer.setDrawInBackground(false);
        }
    }

    @Override
    public void respondInit() {
        Log.d(TAG, "respondInit");
    }

    @Override
    public void respondExit() {
        Log.d(TAG, "respondExit");
        // Finishes the activity and then kills the process, so nothing after this call runs.
        EngineActivity.singleton().finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void respondPatch(final String json) {
        // Each respond method maps one SDK event to a fixed Lua global function and passes the
        // JSON text as its single string argument; logout passes an empty string.
        callLuaFunction("lua_nativeUpdateCallback", json);
    }

    @Override
    public void respondLogin(final String json) {
        callLuaFunction("lua_nativeSetOPLoginResult", json);
    }

    @Override
    public void respondEnter(final String json) {
        callLuaFunction("lua_nativeAllowEnter", json);
    }

    @Override
    public void respondLogout() {
        callLuaFunction("lua_nativeLogout", "");
    }

    @Override
    public void performCommand(String jsonCommand) {
        callLuaFunction("lua_nativeCommand", jsonCommand);
    }

    private void callLuaFunction(final String func, final String args) {
        Log.d(TAG, "callLuaFunction:" + func + "(" + args + ")");
        // The Lua call is queued onto the GL thread with runOnGLThread, so it runs later and not
        // on the caller's thread, and its return value is only logged.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                int ret = Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(func, args);
                Log.d(TAG, "callLuaFunction:" + func + ", ret:" + ret);
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    protected void initBugly(boolean debug) {
        // Starts crash reporting with the application context; debug follows whether the app is
        // debuggable.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", debug);
    }
}
