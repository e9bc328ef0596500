package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import server.GameServer;

/**
 * Stand-in for the Android device that hosts the app: Robolectric. It starts the app from its
 * manifest with the stand-in game server, plays the system's part (time passes as the app asks;
 * permission requests are allowed, as a user allows them) and plays the game's Lua scripts: the
 * calls of a file, one a line, go through the engine's Lua bridge on the GL thread. It prints what
 * each call returned, each Lua global function that the app called, each tip and dialog, and saves
 * a PNG of the screen under target/.
 */
public final class AppHost {
    private static final String DELEGATE = "com.mitalio.jniHelper.LuaJavaDelegate";
    // A system property, since the run's classes are loaded anew in Robolectric's sandbox.
    private static final String CALLS = "apphost.calls";

    // The stand-ins' logs, and the local notifications that the app schedules
    private static final List<String> SHOWN_TAGS = Arrays.asList(
            "Library", "LibraryAppsFlyerUtil", "Cocos2dxRenderer", "Cocos2dxHelper", "LocalNotif");

    private final List<Object> _seen = new ArrayList<>();
    private int _luaCalls = 0;
    private int _logs = 0;
    private ActivityController<? extends Activity> _controller;

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty(CALLS, args[0]);
        }
        Result result = new JUnitCore().run(Request.method(Run.class, "run"));
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static final class Run {
        @Test
        public void run() throws Exception {
            GameServer server = new GameServer().start();
            try {
                AppHost host = new AppHost();
                Activity activity = host.launch();
                if (System.getProperty(CALLS) != null) {
                    host.play(activity, new File(System.getProperty(CALLS)));
                }
                host.saveScreen(activity, new File("target/screen.png"));
                host.close();
            } finally {
                server.stop();
            }
        }
    }

    /**
     * Starts the manifest's launcher activity, then the activity that it starts, and lets the
     * start run its course. Returns the activity that is left on the screen.
     */
    public Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("launch " + launcherClass.getName());
        Activity splash = Robolectric.buildActivity(launcherClass, main).setup().get();

        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("start " + next.getComponent().getClassName());
        _controller = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        settle(_controller.get(), 10000);
        return _controller.get();
    }

    /** Plays each line of the calls file: a LuaJavaDelegate method's name, then its argument. */
    public void play(Activity activity, File calls) throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader(calls))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int space = line.indexOf(' ');
                String method = space < 0 ? line : line.substring(0, space);
                String arg = space < 0 ? null : line.substring(space + 1).trim();
                System.out.println("> " + line);
                Object ret = callLua(activity, method, arg);
                System.out.println("  returned: " + (ret instanceof String ? "\"" + ret + "\"" : ret == null ? "(nothing)" : ret));
                settle(activity, 10000);
            }
        }
    }

    /** One call of the Lua scripts: through the engine's bridge, on its GL thread. */
    public static Object callLua(Activity activity, final String method, final String arg) throws Exception {
        FutureTask<Object> call = new FutureTask<>(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return Cocos2dxLuaJavaBridge.callStaticMethod(DELEGATE, method, arg);
            }
        });
        ((Cocos2dxActivity) activity).runOnGLThread(call);
        while (!call.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return call.get();
    }

    /**
     * Lets the app finish what it set going: tasks on the main thread, background work, the GL
     * thread, and delays of up to maxDelayMs; answers permission requests and returns from the
     * settings page as the system does; prints what the app showed.
     */
    public void settle(Activity activity, long maxDelayMs) throws Exception {
        int quiet = 0;
        long deadline = System.currentTimeMillis() + 30000;
        while (quiet < 3 && System.currentTimeMillis() < deadline) {
            drainGLThread(activity);
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = answerSystem(activity) | report() | backgroundBusy();
            if (!busy) {
                Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
                long wait = next.toMillis() - android.os.SystemClock.uptimeMillis();
                if (next.toMillis() > 0 && wait <= maxDelayMs) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(wait, 1)));
                    busy = true;
                }
            }
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(busy ? 5 : 20);
        }
    }

    private static void drainGLThread(Activity activity) throws Exception {
        FutureTask<Object> mark = new FutureTask<>(new Runnable() {
            @Override
            public void run() {
            }
        }, null);
        ((Cocos2dxActivity) activity).runOnGLThread(mark);
        mark.get();
    }

    // Background work of the app runs in doInBackground.
    private static boolean backgroundBusy() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if ("doInBackground".equals(frame.getMethodName())) {
                    return true;
                }
            }
        }
        return false;
    }

    // The system's part: a permission request is allowed, the settings page returns at once.
    private boolean answerSystem(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request != null && !_seen.contains(request)) {
            _seen.add(request);
            System.out.println("  system: allowed " + String.join(", ", request.requestedPermissions));
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            return true;
        }
        // Other pages stay in the queue of started activities, for whoever looks at it.
        Intent opened = shadow.peekNextStartedActivity();
        if (opened == null || _seen.contains(opened)) {
            return false;
        }
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(opened.getAction())) {
            shadow.getNextStartedActivity();
        } else if (Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(opened.getAction())) {
            shadow.getNextStartedActivity();
            System.out.println("  system: opened the app's settings page " + opened.getData() + ", back");
            ShadowActivity.IntentForResult forResult;
            do {
                forResult = shadow.getNextStartedActivityForResult();
            } while (!opened.getAction().equals(forResult.intent.getAction()));
            shadow.receiveResult(forResult.intent, Activity.RESULT_CANCELED, null);
        } else {
            _seen.add(opened);
            System.out.println("  system: opened " + opened);
        }
        return true;
    }

    // Prints the tips, dialogs, logs and Lua calls not printed yet; the user presses a permission
    // dialog's button.
    private boolean report() {
        boolean any = false;
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (!_seen.contains(toast)) {
                _seen.add(toast);
                System.out.println("  tip: " + ReflectionHelpers.getField(shadowOf(toast), "text"));
                any = true;
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!_seen.contains(dialog)) {
                _seen.add(dialog);
                List<String> texts = new ArrayList<>();
                collectTexts(dialog.getWindow().getDecorView(), texts);
                System.out.println("  dialog " + dialog.getClass().getSimpleName() + ": " + texts);
                if (dialog.getClass().getSimpleName().equals("PermissionDialog")) {
                    Button next = findButton(dialog.getWindow().getDecorView());
                    System.out.println("  user: pressed \"" + next.getText() + "\"");
                    next.performClick();
                }
                any = true;
            }
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        while (_logs < logs.size()) {
            ShadowLog.LogItem log = logs.get(_logs++);
            if (SHOWN_TAGS.contains(log.tag)) {
                System.out.println("  " + log.tag + ": " + log.msg);
                any = true;
            }
        }
        while (_luaCalls < Cocos2dxLuaJavaBridge.luaCalls.size()) {
            String[] call = Cocos2dxLuaJavaBridge.luaCalls.get(_luaCalls++);
            System.out.println("  lua: " + call[0] + "(" + call[1] + ")");
            any = true;
        }
        return any;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The activity's window, with each dialog still showing drawn over it in the middle. */
    public void saveScreen(Activity activity, File png) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        decor.draw(canvas);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                View top = dialog.getWindow().getDecorView();
                canvas.save();
                canvas.translate((screen.getWidth() - top.getWidth()) / 2f, (screen.getHeight() - top.getHeight()) / 2f);
                top.draw(canvas);
                canvas.restore();
            }
        }
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: " + png.getPath());
    }

    /** The activity leaves: paused, stopped, destroyed. */
    public void close() throws Exception {
        System.out.println("close");
        _controller.pause().stop().destroy();
        report();
    }
}
