/*
 * Drives each Lua-callable method of the app through lua() against the GameServer. Each test
 * checks the return value, the Lua globals the app called back, tips, dialogs, log lines, server
 * events and files on disk. The patch tests cover downloading and unpacking the expansion archive,
 * the hook that skips it, network, download, archive and signature failures. The others cover
 * guest login, logout, payment, role events, the default server, browser and clipboard, device
 * info and hooks left at their defaults. Tests that feed the app directly, instead of going
 * through lua, call host.settle themselves so that posted work runs.
 */
package com.selmeno.longtuong3q;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.belrito.zsdk.Library;
import com.quavivan.glue.OPKit;
import com.quavivan.util.Helper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.GameServer;

/** The game's Lua calls, through the engine's bridge, against the stand-in server. */
public class LuaCallsTest extends AppTestCase {
    /**
     * With resVersion 1 the server's reply carries obbVersion 2 and a url, as the first test
     * checks; resVersion 2 gets a reply without obbUrl.
     */
    private static final String OLD_RES = "{\"appVersion\":1,\"resVersion\":1}";

    /**
     * Gives null for an empty list, so an assertion on the last tip or log fails as a mismatch
     * instead of throwing.
     */
    private static String last(List<String> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    @Test
    public void patchCheckDownloadsAndUnpacksOnceThenPassesTheReplyOn() throws Exception {
        launch();
        // The call itself returns an empty string; the server's reply reaches Lua later, as the
        // first lua_nativeUpdateCallback call.
        assertEquals("", lua("versionUpdateWithAppVersion", OLD_RES));
        JSONObject reply = new JSONObject(luaCalls("lua_nativeUpdateCallback").get(0));
        assertEquals("2", reply.getJSONObject("sdkParams").getString("obbVersion"));
        // The archive is unpacked under myfile in the engine's writable path, a tag_obb_2 marker
        // records its version, and the obb download folder is left empty.
        File myfile = new File(Cocos2dxHelper.getCocos2dxWritablePath(), "myfile");
        File unpacked = new File(myfile, "res/config.json");
        assertTrue(unpacked.exists());
        assertTrue(new File(myfile, "tag_obb_2").exists());
        assertEquals(0, new File(Cocos2dxHelper.getCocos2dxWritablePath(), "obb").list().length);
        // The progress dialog shown during the check carries the checkpatch text in its
        // yz_tvMessage view.
        TextView checking = dialogs("UProgressDialog").get(0).findViewById(Helper.getResID(activity, "id", "yz_tvMessage"));
        assertEquals(string("game_s_checkpatch"), checking.getText().toString());

        // With the tag in place nothing is downloaded again.
        assertTrue(unpacked.delete());
        int dialogsBefore = dialogs("AlertDialog").size();
        lua("versionUpdateWithAppVersion", OLD_RES);
        assertEquals(2, luaCalls("lua_nativeUpdateCallback").size());
        assertEquals(dialogsBefore, dialogs("AlertDialog").size());
        assertFalse(unpacked.exists());
    }

    @Test
    public void patchCheckReturnsTheHookWhenSet() throws Exception {
        launch();
        // The hook is a static field set by reflection; the finally block clears it so the value
        // does not outlive this test.
        ReflectionHelpers.setStaticField(Class.forName("com.mitalio.jniHelper.LuaJavaDelegate"), "_NudeHook_", "hooked");
        try {
            assertEquals("hooked", lua("versionUpdateWithAppVersion", OLD_RES));
            // With the hook set, its value is returned and no reply reaches Lua.
            assertTrue(luaCalls("lua_nativeUpdateCallback").isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(Class.forName("com.mitalio.jniHelper.LuaJavaDelegate"), "_NudeHook_", null);
        }
    }

    @Test
    public void patchCheckWithoutServerShowsNetworkErrorWhoseButtonRetries() throws Exception {
        launch();
        // With the server stopped before the call, no reply reaches Lua and the latest dialog is
        // an AlertDialog titled game_s_net_error.
        server.stop();
        lua("versionUpdateWithAppVersion", OLD_RES);
        assertTrue(luaCalls("lua_nativeUpdateCallback").isEmpty());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string("game_s_net_error"), shadowOf(error).getTitle().toString());

        // A new server is started before the click, so the retry that the positive button starts
        // can succeed; settle is called by hand because the click does not go through lua.
        server = new GameServer().start();
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle(activity, 10000);
        assertEquals(1, luaCalls("lua_nativeUpdateCallback").size());
    }

    @Test
    public void patchReplyWithoutObbUrlPassesOnAtOnce() throws Exception {
        launch();
        lua("versionUpdateWithAppVersion", "{\"appVersion\":1,\"resVersion\":2}");
        // This tip is a fixed English string, not a resource, and the reply still reaches Lua
        // without obbUrl.
        assertEquals("the OBB download url is empty", last(tips()));
        assertFalse(new JSONObject(luaCalls("lua_nativeUpdateCallback").get(0))
                .getJSONObject("sdkParams").has("obbUrl"));
    }

    @Test
    public void failedDownloadShowsTipAndRetriesAfterThreeSeconds() throws Exception {
        launch();
        ((MainActivity) activity).respondPatch("{\"sdkParams\":{\"obbUrl\":\"http://localhost:38080/none/res.zip\"}}");
        host.settle(activity, 0);
        assertEquals(string("you_obb_load_fail"), last(tips()));
        // After the failure one AlertDialog exists but is no longer showing. Idling the main
        // looper for 3000 ms runs the delayed retry, which makes a second one, and Lua still gets
        // no reply.
        assertEquals(1, dialogs("AlertDialog").size());
        assertFalse(dialogs("AlertDialog").get(0).isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        host.settle(activity, 0);
        assertEquals(2, dialogs("AlertDialog").size());
        assertTrue(luaCalls("lua_nativeUpdateCallback").isEmpty());
    }

    @Test
    public void brokenExpansionFileFailsAndClosesTheUnpackDialog() throws Exception {
        launch();
        // A file named for version 5 in the app's folder under external storage obb, holding bytes
        // that are not a zip; the reply below names obbVersion 5 to match it.
        File obb = new File(Environment.getExternalStorageDirectory(),
                "Android/obb/com.selmeno.longtuong3q/main.5.com.selmeno.longtuong3q.obb");
        assertTrue(obb.getParentFile().mkdirs());
        Files.write(obb.toPath(), "not a zip".getBytes());
        ((MainActivity) activity).respondPatch("{\"sdkParams\":{\"obbUrl\":\"http://localhost:38080/none/res.zip\",\"obbVersion\":\"5\"}}");
        host.settle(activity, 0);
        // The failure shows the same tip and closes the dialog, and the broken file is left in
        // place.
        assertEquals(string("you_obb_load_fail"), last(tips()));
        assertFalse(dialogs("AlertDialog").get(0).isShowing());
        assertTrue(obb.exists());
    }

    @Test
    public void patchCheckSignedWithAnotherKeyIsRefused() throws Exception {
        launch();
        // Replacing MITALIO_APPKEY makes the check go out under another key; the server's code 403
        // is passed on to Lua.
        OPKit.singleton().onSdkLoad(Collections.singletonMap("MITALIO_APPKEY", "not-the-app-key"));
        lua("versionUpdateWithAppVersion", OLD_RES);
        assertEquals(403, new JSONObject(luaCalls("lua_nativeUpdateCallback").get(0)).getInt("code"));
    }

    @Test
    public void loginSignsInAsGuestAndKeepsTheUserId() throws Exception {
        launch();
        // Library's guest sign-in posts its result to the main looper, and lua settles, so the Lua
        // callback has run by the time of the assertions.
        lua("startOPLogin", null);
        JSONObject data = new JSONObject(luaCalls("lua_nativeSetOPLoginResult").get(0)).getJSONObject("data");
        assertTrue(data.getString("uid").startsWith("guest_"));
        // The reply's userId is kept as OPKit's MITALIO_USERID, and the server's last event is the
        // acc/login request that carries the guest uid.
        assertEquals(data.getString("userId"), OPKit.singleton().getParamater("MITALIO_USERID"));
        assertTrue(last(server.events).startsWith("acc/login {"));
        assertTrue(last(server.events).contains(data.getString("uid")));
    }

    @Test
    public void loginReplyWithoutDataShowsTheAccountErrorTip() throws Exception {
        launch();
        // An empty user name and token make a sign-in reply without data: the tip game_s_acc_error
        // is shown and Lua gets code 1.
        OPKit.singleton().onSdkLogin("", "");
        host.settle(activity, 0);
        assertEquals(string("game_s_acc_error"), last(tips()));
        assertEquals(1, new JSONObject(luaCalls("lua_nativeSetOPLoginResult").get(0)).getInt("code"));
    }

    @Test
    public void signInBeforeLoginIsDeliveredOnceOnLogin() throws Exception {
        launch();
        // A sign-in that the SDK reports before the game asked for one is held back. Lua gets
        // nothing until startOPLogin, then exactly one result, and the Library log has a single
        // login: line, so that result comes from the earlier sign-in and not from a second one.
        Library.getInstance().login();
        host.settle(activity, 0);
        assertTrue(luaCalls("lua_nativeSetOPLoginResult").isEmpty());

        lua("startOPLogin", null);
        assertEquals(1, luaCalls("lua_nativeSetOPLoginResult").size());
        int signIns = 0;
        for (String log : logs("Library")) {
            signIns += log.startsWith("login:") ? 1 : 0;
        }
        assertEquals(1, signIns);
    }

    @Test
    public void logoutCallsLuaWithEmptyArgument() throws Exception {
        launch();
        lua("logout", null);
        // lua_nativeLogout is called once, with an empty string as its argument.
        assertEquals(Collections.singletonList(""), luaCalls("lua_nativeLogout"));
        assertTrue(logs("Library").contains("logout"));
    }

    @Test
    public void paymentIsUnpaidUnlessTheBillingPays() throws Exception {
        launch();
        String order = "{\"serverID\":\"s1\",\"playerID\":\"p1\",\"userData\":{\"m_id\":\"r1\",\"m_gold\":5}}";
        // By default the billing answers error 402 "unpaid", which ends up in the GlueImpl log,
        // and MitalioAdmin is not told of any purchase.
        lua("payment", order);
        assertEquals("onError: 402; unpaid", last(logs("GlueImpl")));
        assertFalse(logs("MitalioAdmin").contains("onSdkPurchase"));

        Library.getInstance().setPaysForTest(true);
        lua("payment", order);
        assertTrue(logs("MitalioAdmin").contains("onSdkPurchase"));

        // Order text that is not JSON adds no Library log line, so the billing is not reached at
        // all.
        int payments = logs("Library").size();
        lua("payment", "{not json");
        assertEquals(payments, logs("Library").size());
    }

    @Test
    public void roleCreatedEnteredAndCompleted() throws Exception {
        launch();
        lua("createPlayer", "{\"role_id\":\"r1\",\"serverID\":\"s1\"}");
        // create_character is logged together with the role id and the server id.
        assertEquals("create_character r1 s1", last(logs("LibraryAppsFlyerUtil")));

        lua("enter", "{\"role_id\":\"r1\"}");
        // enter answers Lua straight away with error_code 0.
        assertEquals(Collections.singletonList("{\"error_code\":0}"), luaCalls("lua_nativeAllowEnter"));

        // The first enterComplete passes server and role to Library.setUserConfig and logs
        // tutorial_start. The second, with role_level 7 and no server, logs
        // download_resource_finished instead.
        lua("enterComplete", "{\"role_id\":\"r1\",\"role_name\":\"Bi\",\"serverID\":\"s1\",\"serverName\":\"S1\",\"role_level\":6}");
        assertEquals("setUserConfig: s1, S1, r1, Bi", last(logs("Library")));
        assertEquals("tutorial_start", last(logs("LibraryAppsFlyerUtil")));
        lua("enterComplete", "{\"role_id\":\"r1\",\"role_level\":7}");
        assertEquals("download_resource_finished", last(logs("LibraryAppsFlyerUtil")));
    }

    @Test
    public void roleChangeSendsSignedEventAndLevelEvents() throws Exception {
        launch();
        // A level change to 25 sends an acc/role_change event and logs reach_level,
        // tutorial_finish and ft_passlvl25.
        lua("roleChange", "{\"role_id\":\"r1\",\"serverID\":\"s1\",\"role_level\":25,\"change_type\":\"level\"}");
        assertTrue(last(server.events).startsWith("acc/role_change {"));
        List<String> tracked = logs("LibraryAppsFlyerUtil");
        assertTrue(tracked.contains("reach_level r1 s1 25"));
        assertTrue(tracked.contains("tutorial_finish"));
        assertTrue(tracked.contains("ft_passlvl25 null"));

        // At level 26 no ft_passlvl26 is logged.
        lua("roleChange", "{\"role_id\":\"r1\",\"role_level\":26,\"change_type\":\"level\"}");
        assertFalse(logs("LibraryAppsFlyerUtil").contains("ft_passlvl26 null"));
        int events = logs("LibraryAppsFlyerUtil").size();
        // A vip change reaches the server with change_type 2 and adds no tracking log lines.
        lua("roleChange", "{\"role_id\":\"r1\",\"change_type\":\"vip\"}");
        assertTrue(new JSONObject(last(server.events).substring("acc/role_change ".length())).getInt("change_type") == 2);
        assertEquals(events, logs("LibraryAppsFlyerUtil").size());
    }

    @Test
    public void sendDefaultSidTellsTheServerTheUsersServer() throws Exception {
        launch();
        lua("sendDefaultSid", "{\"uid\":\"u1\",\"sid\":\"s9\"}");
        // server.defaultSids maps each uid to the sid the app reported for it.
        assertEquals("s9", server.defaultSids.get("u1"));
    }

    @Test
    public void browserAndClipboard() throws Exception {
        launch();
        // The url is opened with an ACTION_VIEW intent. pasteboardString copies text to the
        // clipboard, and an empty string leaves the clipboard unchanged.
        lua("openUrlInBrowser", "https://example.org/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        lua("pasteboardString", "code-42");
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        lua("pasteboardString", "");
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void infoCallsDescribeDeviceAndApp() throws Exception {
        launch();
        // In this test environment the operator is NoSIMCard, the network WWAN and Wi-Fi off, and
        // the device id also serves as UUID and MAC address.
        assertEquals(Build.MODEL, lua("getEquipmentModel", null));
        assertEquals(Build.VERSION.RELEASE, lua("getSystemVersion", null));
        assertEquals("NoSIMCard", lua("getMobileOperator", null));
        assertEquals("WWAN", lua("getMobileNetwork", null));
        assertEquals("com.selmeno.longtuong3q", lua("getPackageName", null));
        assertEquals("1.6.22", lua("getGameVersion", null));
        assertEquals(lua("getDeviceId", null), lua("getUUID", null));
        assertEquals(lua("getDeviceId", null), lua("getLocalMacAddress", null));
        assertEquals(false, lua("isEnableWifi", null));
        assertEquals(true, lua("isEnableWWAN", null));
        assertEquals("12", lua("getOPID", null));
        // getBaoParams returns JSON text that holds appid and versionName.
        JSONObject bao = new JSONObject((String) lua("getBaoParams", null));
        assertEquals("1006", bao.getString("appid"));
        assertEquals("1.6.22", bao.getString("versionName"));
    }

    @Test
    public void hooksThisSdkLeavesAtTheirDefaults() throws Exception {
        launch();
        // These hooks keep their defaults. s2cCommand returns an empty string, uFeedback leaves a
        // feedback: line in MitalioAdmin's log, and nothing is sent to lua_nativeCommand.
        assertEquals(false, lua("isSdkHelper", null));
        assertEquals(true, lua("hasUserCenter", null));
        assertEquals("", lua("s2cCommand", "{\"cmd\":\"callAD\",\"args\":{}}"));
        lua("tcBindPlayerGift", "{\"code\":\"gift\"}");
        lua("openGm", "{\"role_id\":\"r1\"}");
        lua("enterUserCenter", null);
        lua("uFeedback", null);
        assertTrue(last(logs("MitalioAdmin")).startsWith("feedback:"));
        assertEquals(0, luaCalls("lua_nativeCommand").size());
    }
}
