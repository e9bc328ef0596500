/*
 * Gives each Robolectric test a fresh app and server. Before each test it clears the static
 * singletons of CPKit, MitalioAdmin and Library and the recorded Lua calls, then starts a
 * GameServer and makes an AppHost; after each test it stops the server. Tests call launch first,
 * because lua passes along the activity that launch stores. The static helpers then read back what
 * the run left behind: the bridge's call list, Robolectric's logs, toasts and dialogs, and string
 * resources.
 */
package com.selmeno.longtuong3q;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Toast;

import com.belrito.zsdk.Library;
import com.mitalio.home.MitalioAdmin;
import com.quavivan.glue.CPKit;
import com.quavivan.util.Helper;

import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import server.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in game server and the app from its manifest, as the start command does, with
 * the process-wide singletons of the app and the SDK new for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected GameServer server;
    protected AppHost host;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        // These singletons are static, so without the reset one made in an earlier test would keep
        // its listeners and activity into the next test run in the same process.
        ReflectionHelpers.setStaticField(CPKit.class, "_singleton", null);
        ReflectionHelpers.setStaticField(MitalioAdmin.class, "_singleton", null);
        ReflectionHelpers.setStaticField(Library.class, "sInstance", null);
        // Cleared for the same reason, so that luaCalls counts only this test's calls.
        Cocos2dxLuaJavaBridge.luaCalls.clear();
        server = new GameServer().start();
        host = new AppHost();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Activity launch() throws Exception {
        activity = host.launch();
        return activity;
    }

    /** A call of the Lua scripts, and the work that it set going. */
    protected Object lua(String method, String arg) throws Exception {
        Object ret = AppHost.callLua(activity, method, arg);
        // Settling after the call lets the work it posted, such as downloads and callbacks, run
        // before the value is returned, so callers can assert straight away.
        host.settle(activity, 10000);
        return ret;
    }

    /** The arguments of each call of a Lua global function, in order. */
    protected static List<String> luaCalls(String function) {
        List<String> args = new ArrayList<>();
        // Each recorded call is a pair of function name at index 0 and argument at index 1; a
        // function that was never called gives an empty list, not null.
        for (String[] call : Cocos2dxLuaJavaBridge.luaCalls) {
            if (call[0].equals(function)) {
                args.add(call[1]);
            }
        }
        return args;
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    protected static List<String> tips() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The text is read from the shadow's field by reflection and cast to String.
            texts.add((String) ReflectionHelpers.getField(shadowOf(toast), "text"));
        }
        return texts;
    }

    protected static String string(String name) {
        // Tests compare against the resource text the app itself shows, looked up by resource
        // name.
        return Helper.getResString(RuntimeEnvironment.getApplication(), name);
    }

    protected static List<Dialog> dialogs(String className) {
        List<Dialog> found = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Matching is on the simple class name, so dialogs("AlertDialog") finds only dialogs
            // whose runtime class is exactly AlertDialog, and not its subclasses.
            if (dialog.getClass().getSimpleName().equals(className)) {
                found.add(dialog);
            }
        }
        return found;
    }
}
