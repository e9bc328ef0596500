/*
 * Robolectric tests for three SDK UI pieces. The first checks UProgressDialog's message, animation
 * and cancel state. The second checks MobileNotiOverlayView's attach, show, hide and dismiss, and
 * that its float button stays inside the root view. The third checks that JsHandler sends each web
 * page command to the right handler, seen through log lines and callbacks. The overlay's private
 * fields are read by name through ReflectionHelpers, so renaming them breaks this test.
 */
package com.belrito.zsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrito.zsdk.gui.DialogRequestIpFragment;
import com.belrito.zsdk.gui.DialogSocialFragment;
import com.belrito.zsdk.gui.MobileNotiFloatGestureView;
import com.belrito.zsdk.gui.MobileNotiOverlayView;
import com.belrito.zsdk.gui.MobileWebFragment;
import com.belrito.zsdk.js.JsHandler;
import com.mitalio.UProgressDialog;
import com.quavivan.util.Helper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The loading dialog, the float overlay and the web page's commands. */
@RunWith(RobolectricTestRunner.class)
public class SdkViewsTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own set-up activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * ShadowLog keeps every entry, so the last one for a tag reflects the most recent call; the
     * result is null when the tag has none.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void progressDialogShowsItsMessageAndAnimation() {
        UProgressDialog dialog = UProgressDialog.make(activity, "Checking");
        assertFalse(dialog.isShowing());
        dialog.show();
        // Views are found by their resource name at run time through Helper.getResID.
        TextView message = dialog.findViewById(Helper.getResID(activity, "id", "yz_tvMessage"));
        assertEquals("Checking", message.getText().toString());
        View loading = dialog.findViewById(Helper.getResID(activity, "id", "yz_ivLoading"));
        assertTrue(((AnimationDrawable) loading.getBackground()).isRunning());
        assertFalse(shadowOf(dialog).isCancelable());
        // The one-argument make fills in "loading..." and sets the text without the dialog being
        // shown.
        assertEquals("loading...", ((TextView) UProgressDialog.make(activity)
                .findViewById(Helper.getResID(activity, "id", "yz_tvMessage"))).getText().toString());
    }

    @Test
    public void overlayStartsHiddenAndKeepsTheFloatViewInside() {
        MobileNotiOverlayView overlay = new MobileNotiOverlayView(activity, "https://example.org/a.png", "left");
        // Running the posted main-looper work attaches the overlay's root view before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        View root = ReflectionHelpers.getField(overlay, "rootView");
        assertTrue(root.isAttachedToWindow());
        assertFalse(overlay.isShowing());
        overlay.show();
        assertTrue(overlay.isShowing());

        View layoutFloat = ReflectionHelpers.getField(overlay, "layoutFloat");
        MobileNotiFloatGestureView floatArea = ReflectionHelpers.getField(overlay, "floatArea");
        int size = floatArea.getSizeInPixels();
        int top = ReflectionHelpers.getField(overlay, "relativePositionOnScreen");
        // Both axes are clamped: x -20 becomes 0, and y becomes root height minus the top offset
        // minus the button size. For example, with a height of 470, a top of 50 and a size of 60,
        // y is 360.
        floatArea.moveTo(-20, 100000);
        assertEquals(0f, layoutFloat.getX(), 0f);
        assertEquals(root.getHeight() - top - size, layoutFloat.getY(), 0f);
        // The x past the right edge becomes width minus size, while the in-range y of 10 is kept.
        floatArea.moveTo(100000, 10);
        assertEquals(root.getWidth() - size, layoutFloat.getX(), 0f);
        assertEquals(10f, layoutFloat.getY(), 0f);
        floatArea.moveTo(10, 10);
        // Starting from x 10, moveToEdge(true) ends at x 0.
        floatArea.moveToEdge(true);
        assertEquals(0f, layoutFloat.getX(), 0f);

        overlay.hide();
        assertFalse(overlay.isShowing());
        overlay.dismiss();
        // Detaching happens in posted work, so the looper must run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(root.isAttachedToWindow());
    }

    @Test
    public void webPageCommandsReachTheirHandlers() {
        final List<String> blocked = new ArrayList<>();
        // Each command logs "name: argument" under its handler's tag: CmdDashboard for the browser
        // command and CmdPayment for the purchase command.
        new JsHandler(activity).executeFunctionP("pzaeOpenBrowser", "https://example.org");
        assertEquals("pzaeOpenBrowser: https://example.org", lastLog("CmdDashboard"));
        new JsHandler(activity).executeFunctionP("pzaePaymentStartIAP", "{\"item\":1}");
        assertEquals("pzaePaymentStartIAP: {\"item\":1}", lastLog("CmdPayment"));

        // Commands that act on a window need that fragment passed to the JsHandler constructor.
        new JsHandler(activity, new DialogSocialFragment()).executeFunctionP("pzaeCloseWindow", "");
        assertEquals("dismiss", lastLog("DialogSocialFragment"));
        new JsHandler(activity, new MobileWebFragment()).executeFunctionP("hideButtonBack", "");
        assertEquals("hideButtonBack", lastLog("MobileWebFragment"));
        // The block command hands its JSON argument unchanged to the OnRequestIp callback.
        new JsHandler(activity, new DialogRequestIpFragment(new DialogRequestIpFragment.OnRequestIp() {
            @Override
            public void OnGetResquestIp(String params) {
                blocked.add(params);
            }
        })).executeFunctionP("pzaeBlockIp", "{\"ip\":\"blocked\"}");
        assertEquals("{\"ip\":\"blocked\"}", blocked.get(0));

        // An unknown command, or one whose fragment is missing, is only logged.
        int logged = ShadowLog.getLogs().size();
        // Each of these three calls adds exactly one log line: an unknown name, and two commands
        // called without the fragment they act on.
        new JsHandler(activity).executeFunctionP("noSuchCommand", "x");
        new JsHandler(activity).executeFunctionP("pzaeCloseWindow", "");
        new JsHandler(activity).executeFunctionP("showButtonBack", "");
        assertEquals(logged + 3, ShadowLog.getLogs().size());
    }
}
