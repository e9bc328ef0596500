/*
 * Turns each alarm broadcast from LocalNotificationManager into a shown notification. It reads the
 * extras that notify put in and builds a tap intent for the named activity. On Android O and later
 * it creates a channel first. It then posts the notification under code.hashCode(). A later firing
 * with the same code therefore replaces the notification that is already shown.
 */
package com.mitalio.localnotif;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mitalio.localnotif.util.Logger;

/**
 * Receives the alarms of LocalNotificationManager and shows their notifications. Opening one
 * starts the activity whose name it carries.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
	/**
	 * These keys are shared with LocalNotificationManager.notify; renaming one on only one side
	 * leaves that field unset when the alarm fires.
	 */
	static final String EXTRA_CODE = "localnotif.code";
	static final String EXTRA_ACTIVITY = "localnotif.activity";
	static final String EXTRA_TITLE = "localnotif.title";
	static final String EXTRA_BODY = "localnotif.body";
	static final String EXTRA_TICKER = "localnotif.ticker";
	static final String EXTRA_ICON = "localnotif.icon";
	static final String EXTRA_NUMBER = "localnotif.number";
	static final String EXTRA_SOUND = "localnotif.sound";
	static final String EXTRA_VIBRATE = "localnotif.vibrate";
	static final String EXTRA_AUTO_CANCEL = "localnotif.autoCancel";
	static final String EXTRA_ONGOING = "localnotif.ongoing";

	private static final String CHANNEL = "local_notif";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The code extra must be present, because its hashCode() supplies both request codes
		// below.
		String code = intent.getStringExtra(EXTRA_CODE);
		String title = intent.getStringExtra(EXTRA_TITLE);
		Logger.log("fire notif " + code);

		Intent open = new Intent();
		open.setClassName(context, intent.getStringExtra(EXTRA_ACTIVITY));
		// NEW_TASK is needed to start an activity from a receiver's context; CLEAR_TOP removes any
		// activities above an existing instance of the target.
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Each code gets its own tap intent, because the request code comes from it.
		PendingIntent content = PendingIntent.getActivity(context, code.hashCode(), open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O on, a notification needs a channel; creating one with an existing id
			// does not add a second.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}

		// Builds the defaults bitmask: with sound and vibrate both on it is DEFAULT_SOUND |
		// DEFAULT_VIBRATE; with both off it stays 0, and neither default is used.
		int defaults = 0;
		if (intent.getBooleanExtra(EXTRA_SOUND, false)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (intent.getBooleanExtra(EXTRA_VIBRATE, false)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}

		// When an extra is absent: auto-cancel defaults to true, ongoing to false, and icon and
		// number to 0.
		builder.setContentTitle(title)
				.setContentText(intent.getStringExtra(EXTRA_BODY))
				.setTicker(intent.getStringExtra(EXTRA_TICKER))
				.setSmallIcon(intent.getIntExtra(EXTRA_ICON, 0))
				.setNumber(intent.getIntExtra(EXTRA_NUMBER, 0))
				.setDefaults(defaults)
				.setAutoCancel(intent.getBooleanExtra(EXTRA_AUTO_CANCEL, true))
				.setOngoing(intent.getBooleanExtra(EXTRA_ONGOING, false))
				.setContentIntent(content);
		// The same id is reused for every firing of a daily alarm, so each firing updates one
		// notification.
		manager.notify(code.hashCode(), builder.build());
	}
}
