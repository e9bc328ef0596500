/*
 * Tests AuthKit's real-name check against the test server that AppTestCase provides. openRecord
 * opens AuthActivity when the server does not know the uuid. The form asks for the name first and
 * the ID card second, then finishes. fireRecord reports the pending result to a RecordCallback,
 * and it does so once. host.settle waits for the background requests before each check, and tips()
 * returns the shown toasts.
 */
package com.quavivan.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.quavivan.util.Helper;
import com.selmeno.longtuong3q.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The real-name check against the realperson URL that the SDK start sets. */
public class AuthKitTest extends AppTestCase {
    /**
     * Collects callback results in the order they arrive.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final RecordCallback collect = new RecordCallback() {
        @Override
        public void onResult(boolean ret) {
            results.add(ret);
        }
    };

    /**
     * Buttons and fields are found by resource name through Helper.getResID.
     */
    private void press(AuthActivity form, String button) {
        form.findViewById(Helper.getResID(form, "id", button)).performClick();
    }

    private void type(AuthActivity form, String field, String text) {
        ((EditText) form.findViewById(Helper.getResID(form, "id", field))).setText(text);
    }

    @Test
    public void unknownUuidFillsTheFormAndIsRecordedOnce() throws Exception {
        launch();
        AuthKit.openRecord(activity, "uuid-form");
        host.settle(activity, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), opened.getComponent().getClassName());

        AuthActivity form = Robolectric.buildActivity(AuthActivity.class, opened).setup().get();
        // Submitting an empty form shows the name tip, so the name is checked before the ID card.
        press(form, "yousdk_auth_sure_btn");
        assertEquals(string("yousdk_auth_name_tips"), tips().get(tips().size() - 1));
        type(form, "yousdk_auth_name_input", "Tran Van A");
        press(form, "yousdk_auth_sure_btn");
        assertEquals(string("yousdk_auth_idcard_tips"), tips().get(tips().size() - 1));
        // With only a name entered, the ID card tip is shown and the form stays open.
        assertFalse(form.isFinishing());
        type(form, "yousdk_auth_idcard_input", "079123456789");
        press(form, "yousdk_auth_sure_btn");
        // Once both fields are filled, the submit closes the form.
        assertTrue(form.isFinishing());

        AuthKit.fireRecord(activity, collect);
        host.settle(activity, 0);
        // This second fireRecord, made after the first has completed, gets false: the form's
        // record was reported only once.
        AuthKit.fireRecord(activity, collect);
        assertEquals(2, results.size());
        assertTrue(results.get(0));
        assertFalse(results.get(1));

        // The server now holds the ID card: no form, and the card is kept.
        AuthKit.getInfo("uuid-form").idcard = null;
        // The local card was just cleared, so the kept value below must come back from the server,
        // and no form opens.
        AuthKit.openRecord(activity, "uuid-form");
        host.settle(activity, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("079123456789", AuthKit.getInfo("uuid-form").idcard);
        // The form's personal data stays out of the system log.
        for (String line : logs("AuthKit")) {
            // The failing line is printed as the assertion message, so it shows what leaked.
            assertFalse(line, line.contains("079123456789") || line.contains("Tran Van A"));
        }
    }

    @Test
    public void backClosesTheFormAndNothingIsSent() throws Exception {
        launch();
        AuthKit.openRecord(activity, "uuid-back");
        host.settle(activity, 0);
        AuthActivity form = Robolectric.buildActivity(AuthActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Back closes the form without submitting it.
        press(form, "yousdk_auth_back_btn");
        assertTrue(form.isFinishing());
        AuthKit.fireRecord(activity, collect);
        // After a back, fireRecord reports false, once.
        assertEquals(1, results.size());
        assertFalse(results.get(0));
    }

    @Test
    public void refusedRecordShowsCodeAndMessage() throws Exception {
        launch();
        AuthInfo info = new AuthInfo();
        info.uuid = "uuid-refused";
        info.idcard = "079123456789";
        info.phone = "";
        // An empty phone makes the server refuse the record.
        AuthKit.record(activity, info, collect);
        host.settle(activity, 0);
        assertFalse(results.get(0));
        // A refusal shows the server's code and message joined by ":".
        assertEquals("2:missing phone", tips().get(tips().size() - 1));
    }
}
