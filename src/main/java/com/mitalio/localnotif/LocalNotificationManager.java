/*
 * Schedules one system alarm per notification and keeps the scheduled codes so that cancelAll can
 * find them later. notify packs the notification's display fields into a broadcast intent as
 * extras, which LocalNotificationReceiver reads when the alarm fires. Each code is also added to a
 * string set in private shared preferences. cancelAll rebuilds a matching PendingIntent for each
 * stored code, cancels it, then clears the set. The alarm service and those preferences are the
 * only state that calls share.
 */
package com.mitalio.localnotif;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mitalio.localnotif.util.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Schedules local notifications with the alarm manager; LocalNotificationReceiver shows each one
 * when its alarm goes off. The codes it scheduled are kept, so that cancelAll can find them.
 */
public class LocalNotificationManager {
	/**
	 * Compared with LocalNotification.repeatInterval; only this value makes notify set a repeating
	 * alarm.
	 */
	static final int REPEAT_DAILY = 16;

	private static final String PREFS = "mitalio_localnotif";
	/**
	 * Preference key under which the set of scheduled codes is stored.
	 */
	private static final String KEY_CODES = "codes";

	private final Context context;

	public LocalNotificationManager(Context context) {
		this.context = context;
	}

	/**
	 * notif.code and notif.fireDate must be non-null, since code.hashCode() and fireDate.getTime()
	 * are called on them.
	 */
	public void notify(LocalNotification notif) {
		Intent intent = new Intent(context, LocalNotificationReceiver.class);
		intent.putExtra(LocalNotificationReceiver.EXTRA_CODE, notif.code);
		intent.putExtra(LocalNotificationReceiver.EXTRA_ACTIVITY, notif.activityClassName);
		intent.putExtra(LocalNotificationReceiver.EXTRA_TITLE, notif.title);
		intent.putExtra(LocalNotificationReceiver.EXTRA_BODY, notif.body);
		intent.putExtra(LocalNotificationReceiver.EXTRA_TICKER, notif.tickerText);
		intent.putExtra(LocalNotificationReceiver.EXTRA_ICON, notif.iconResourceId);
		intent.putExtra(LocalNotificationReceiver.EXTRA_NUMBER, notif.numberAnnotation);
		intent.putExtra(LocalNotificationReceiver.EXTRA_SOUND, notif.playSound);
		intent.putExtra(LocalNotificationReceiver.EXTRA_VIBRATE, notif.vibrate);
		intent.putExtra(LocalNotificationReceiver.EXTRA_AUTO_CANCEL, notif.cancelOnSelect);
		intent.putExtra(LocalNotificationReceiver.EXTRA_ONGOING, notif.ongoing);

		// Wall-clock milliseconds, which is what RTC_WAKEUP reads; the alarm also wakes the
		// device.
		long fireAt = notif.fireDate.getTime();
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// A daily notification first fires at fireAt, then every INTERVAL_DAY after it; any other
		// interval sets a one-shot alarm.
		if (notif.repeatInterval == REPEAT_DAILY) {
			alarms.setRepeating(AlarmManager.RTC_WAKEUP, fireAt, AlarmManager.INTERVAL_DAY, alarmIntent(intent, notif.code));
		} else {
			alarms.set(AlarmManager.RTC_WAKEUP, fireAt, alarmIntent(intent, notif.code));
		}
		Logger.log("scheduled notif " + notif.code + " at " + notif.fireDate);

		// The set that getStringSet returns must not be edited in place, so a copy is changed and
		// written back; adding a code that is already stored leaves the set as it was.
		Set<String> codes = new HashSet<>(prefs().getStringSet(KEY_CODES, new HashSet<String>()));
		codes.add(notif.code);
		prefs().edit().putStringSet(KEY_CODES, codes).apply();
	}

	/**
	 * Cancels every alarm that this manager scheduled, and removes the notifications it shows.
	 */
	public void cancelAll() {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (String code : prefs().getStringSet(KEY_CODES, new HashSet<String>())) {
			// The bare intent still matches the scheduled one: matching ignores extras, and the
			// request code comes from the same code string.
			alarms.cancel(alarmIntent(new Intent(context, LocalNotificationReceiver.class), code));
		}
		// Clearing the set after cancelling makes a second cancelAll loop over nothing.
		prefs().edit().remove(KEY_CODES).apply();

		NotificationManager shown = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification that the app has posted, whatever its code.
		shown.cancelAll();
	}

	// Alarms of the same code match, whatever their extras, so a new one replaces the old.
	private PendingIntent alarmIntent(Intent intent, String code) {
		// The request code is code.hashCode(), so notify with a known code finds the earlier
		// PendingIntent; FLAG_UPDATE_CURRENT then puts the new intent's extras into it.
		return PendingIntent.getBroadcast(context, code.hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
