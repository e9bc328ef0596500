/*
 * Drives the app's start and runtime paths through Robolectric. The launcher intent opens
 * SplashActivity, which starts MainActivity and finishes. MainActivity keeps a splash image over
 * the engine until its animation ends, and then the SDK starts. Further tests cover the permission
 * dialog and its round trip through settings, exiting with a double back press, and forwarding
 * lifecycle calls to the SDK and renderer. launch, host, server, logs, dialogs and tips come from
 * AppTestCase.
 */
package com.selmeno.longtuong3q;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.os.SystemClock;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mitalio.engine.PermissionDialog;
import com.quavivan.util.Helper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** The launch, the SDK start, permissions, the back key and the lifecycle. */
public class AppStartTest extends AppTestCase {
    /**
     * The three permissions that the dialog requests together.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Checks the splash-to-main step, then returns a fully set-up MainActivity controller.
     */
    private ActivityController<MainActivity> startFromLauncher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /**
     * Moves the main looper's clock forward and runs the tasks that fall due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Clicks the next button of the latest dialog, after asserting that it is a PermissionDialog
     * that is showing.
     */
    private static void pressDialogButton() {
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(Helper.getResID(dialog.getContext(), "id", "game_permission_btn_next")).performClick();
    }

    /**
     * Expects the app-details settings screen to be started for a result. The same intent is
     * removed from the plain started queue as well, and a canceled result is delivered, as when
     * the user comes back.
     */
    private static Intent returnFromSettings(ShadowActivity shadow) {
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        shadow.getNextStartedActivity();
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        return started.intent;
    }

    @Test
    public void launchShowsSplashOverEngineThenSdkStarts() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertTrue(splash.isFinishing());
        // Only created, not started: the splash ImageView sits on top as the second child, and
        // onSplashFinish has not run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).create();
        MainActivity main = controller.get();
        FrameLayout frame = ReflectionHelpers.getField(main, "mFrameLayout");
        assertEquals(2, frame.getChildCount());
        assertTrue(frame.getChildAt(1) instanceof ImageView);
        assertFalse(logs("EngineActivity").contains("onSplashFinish"));

        // Animation frames advance the clock: the splash's 1.5 s and its 0.5 s fade.
        long shown = SystemClock.uptimeMillis();
        controller.start().resume().visible();
        // After start and resume, the splash has been removed, leaving only the engine view.
        assertEquals(1, frame.getChildCount());
        assertTrue(logs("EngineActivity").contains("onSplashFinish"));
        // The 1.5 s display and the 0.5 s fade add up to at least 2000 ms.
        assertTrue(SystemClock.uptimeMillis() - shown >= 2000);

        host.settle(main, 0);
        // The display is 320x470; the landscape design turns the surface.
        assertTrue(logs("Cocos2dxRenderer").contains("engine started on a 470x320 surface"));
        assertTrue(logs("Fabric").contains("started Crashlytics"));
        assertTrue(logs("Library").contains("beforeInit: tendo-longtuong3q"));
        assertTrue(logs("EngineActivity").contains("respondInit"));
    }

    @Test
    public void allowedPermissionsSendTheStartupEvent() throws Exception {
        launch();
        // A launch shows one permission dialog, which cannot be cancelled, and sends exactly one
        // startup event.
        assertEquals(1, dialogs("PermissionDialog").size());
        assertFalse(shadowOf(dialogs("PermissionDialog").get(0)).isCancelable());
        assertEquals(1, server.events.size());
        assertTrue(server.events.get(0).startsWith("app/startup {"));
    }

    @Test
    public void deniedPermissionsLeadToSettingsAndAreCheckedOnReturn() throws Exception {
        MainActivity main = startFromLauncher().get();
        ShadowActivity shadow = shadowOf(main);
        // The dialog is clicked after 1.5 s of main-looper time.
        idle(1500);
        pressDialogButton();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);

        // -1 is PackageManager.PERMISSION_DENIED, so all three permissions are refused and a
        // second dialog appears.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1, -1});
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        pressDialogButton();
        Intent settings = returnFromSettings(shadow);
        assertEquals("package:com.selmeno.longtuong3q", settings.getDataString());
        // Coming back with the permissions still denied shows a third dialog and sends no event.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals(0, server.events.size());

        pressDialogButton();
        // Once the permissions are granted, coming back shows no new dialog. The startup event
        // arrives from a background thread, so the loop polls for up to about 5 s.
        shadowOf(main.getApplication()).grantPermissions(PERMISSIONS);
        returnFromSettings(shadow);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        for (int i = 0; i < 500 && server.events.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(1, server.events.size());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and shows the exit tip, but does not finish.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(string("game_s_exit"), tips().get(tips().size() - 1));
        assertFalse(activity.isFinishing());

        // The key's times are the wall clock's.
        Thread.sleep(2100);
        // More than 2 s after the first press, this press counts as a new first press: the tip is
        // shown again and the activity stays open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(2, tips().size());
        assertFalse(activity.isFinishing());

        Thread.sleep(1000);
        // A press within 2 s of the previous one finishes the activity and kills the process.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void lifecycleReachesSdkAndRendererKeepsDrawingDuringDownload() throws Exception {
        ActivityController<MainActivity> controller = startFromLauncher();
        MainActivity main = controller.get();
        main.onWindowFocusChanged(true);
        // The window focus change reaches the SDK library with its value.
        assertTrue(logs("Library").contains("onWindowFocusChanged: true"));

        // While the renderer is kept, a pause sends the engine to the background but does not
        // pause the renderer.
        main.sdkKeepRenderer();
        controller.pause();
        host.settle(main, 0);
        assertTrue(logs("Cocos2dxHelper").contains("enter background"));
        assertFalse(logs("Cocos2dxRenderer").contains("engine paused"));

        // After the renderer is freed, the next pause does pause the engine.
        main.sdkFreeRenderer();
        controller.resume().pause();
        host.settle(main, 0);
        assertTrue(logs("Cocos2dxRenderer").contains("engine paused"));

        controller.stop().destroy();
        String end = logs("Library").get(logs("Library").size() - 1);
        // On destroy, the last library log line reports the session length in milliseconds.
        assertTrue(end, end.matches("endSession: \\d+ ms"));
    }
}
