/*
 * Calls the game's initPushMessage with a JSON map of entries. Entries with open 1 must become
 * daily alarms at their time in GMT+8, and the entry with open 0 must be skipped. The test then
 * fires one alarm's saved intent into LocalNotificationReceiver and checks the title, body, icon
 * and tap target of the shown notification. A second call with a malformed entry must leave no
 * alarms and no notifications. launch, lua and string come from AppTestCase.
 */
package com.mitalio.localnotif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.selmeno.longtuong3q.AppTestCase;
import com.selmeno.longtuong3q.MainActivity;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** The initPushMessage call schedules one daily notification per open entry. */
public class LocalNotifKitTest extends AppTestCase {
    /**
     * Three entries, of which two are open, so exactly two alarms are expected.
     */
    private static final String PUSH = "{\"1\":{\"open\":1,\"time\":\"08:30:00\",\"Explain\":\"Morning gift\"},"
            + "\"2\":{\"open\":0,\"time\":\"12:00:00\",\"Explain\":\"Closed\"},"
            + "\"3\":{\"open\":1,\"time\":\"21:15:00\",\"Explain\":\"Night raid\"}}";

    /**
     * Checks that a trigger time is hour:minute:00 in GMT+8 and falls within the next day. For
     * example, at 09:00 GMT+8 the 08:30 entry must fire tomorrow, not earlier today.
     */
    private static void assertNextGmt8(long at, int hour, int minute) {
        Calendar fire = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        fire.setTimeInMillis(at);
        assertEquals(hour, fire.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, fire.get(Calendar.MINUTE));
        assertEquals(0, fire.get(Calendar.SECOND));
        assertTrue(at > System.currentTimeMillis() && at <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
    }

    @Test
    public void openEntriesGetDailyNotificationsThatShowWhenFired() throws Exception {
        launch();
        lua("initPushMessage", PUSH);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The order of the alarms is not fixed, so the code extra chooses the expected time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if ("1".equals(fired.getStringExtra(LocalNotificationReceiver.EXTRA_CODE))) {
                assertNextGmt8(alarm.triggerAtTime, 8, 30);
            } else {
                assertNextGmt8(alarm.triggerAtTime, 21, 15);
            }
        }

        Intent fired = shadowOf(scheduled.get(0).operation).getSavedIntent();
        // Calling onReceive directly with the saved intent shows the notification just as the
        // alarm would.
        new LocalNotificationReceiver().onReceive(activity, fired);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        // The title comes from app_name, even though the entry's text is in the body.
        assertEquals(string("app_name"), shadowOf(shown).getContentTitle().toString());
        assertEquals(fired.getStringExtra(LocalNotificationReceiver.EXTRA_BODY), shadowOf(shown).getContentText().toString());
        assertEquals(activity.getResources().getIdentifier("app_icon", "drawable", activity.getPackageName()),
                shown.getSmallIcon().getResId());
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        // A new call replaces what was scheduled and shown; a bad entry stops it, and is only logged.
        lua("initPushMessage", "{\"1\":{\"open\":1,\"Explain\":\"no time\"}}");
        // Nothing is left, so the new call removed both the earlier alarms and the notification
        // that was shown.
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
