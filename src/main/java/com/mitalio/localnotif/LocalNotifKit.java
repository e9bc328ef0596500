/*
 * Schedules daily repeating local notifications from a JSON object of numbered entries. daily
 * first calls cancelAll on a LocalNotificationManager and resolves the title and icon from
 * resource names. It then builds one notification per enabled entry with createNotif and parseDate
 * and hands each one to the manager. parseDate turns an HH:mm:ss string into the next future time
 * of day.
 */
package com.mitalio.localnotif;

import android.app.Activity;
import android.content.Context;

import com.mitalio.localnotif.util.Logger;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class LocalNotifKit {
	
	static private final boolean TEST = false;
	
	public static void daily(Activity activity, String params, String kAppName, String kAppIcon) throws Exception {
		Logger.log("daily notif:" + params);
		LocalNotificationManager manager = new LocalNotificationManager(activity.getApplicationContext());
		
		// cancelAll runs before params is parsed, so the cancel has already happened even when
		// params turns out to be malformed.
		manager.cancelAll();
		
		// 推送消息通知名
		final String title = getResText(activity, kAppName);
		// getIdentifier yields 0 for an unknown name; for the title, getString(0) then throws,
		// while a 0 icon is simply passed on.
		final int icon = getDrawable(activity, kAppIcon);
		
		JSONObject json = new JSONObject(params);
		
		// Only keys "1" up to the key count are read, e.g. with keys "1" and "3" the count is 2,
		// so "3" is never visited; a key holding a non-object is skipped.
		int length = json.length();
		for(int ix = 1; ix <= length; ++ix) {
			String keyName = String.valueOf(ix);
			JSONObject entry = json.optJSONObject(keyName);
			if(entry == null) {
				continue;
			}
			
			// getInt throws when open is missing, which ends the whole loop; any value other than
			// 1 skips the entry.
			int open = entry.getInt("open");
			if(open != 1) {
				continue;
			}
		 	// The entry's key becomes the notification code, and Explain supplies both the ticker
		 	// text and the body.
		 	LocalNotification notif = 
		 			createNotif(activity, 
		 					parseDate(entry.getString("time")), 
		 					keyName,
		 					title, 
		 					entry.getString("Explain"), 
		 					icon, 
		 					LocalNotificationManager.REPEAT_DAILY);
		 	
		 	manager.notify(notif);
		}
	}

	/**
	 * The notification is named after the calling activity's class, and every other flag is fixed,
	 * so only the date, code, title, text and icon differ between entries.
	 */
	private static LocalNotification createNotif(Activity activity,
			Date fireDate, String code, String title, String info, int icon,
			int repeat) {
		
		String name = activity.getClass().getName();
		LocalNotification n = new LocalNotification(name);
		
		n.code = code;
		n.fireDate = fireDate;
		n.repeatInterval = repeat;
		n.isExact = true;
		n.allowWhileIdle = true;
		n.tickerText = info;
		n.title = title;
		n.body = info;
		n.playSound = true;
		n.vibrate = false;
		n.iconResourceId = icon;
		n.numberAnnotation = 0;
		n.showInForeground = true;
		n.cancelOnSelect = true;
		n.ongoing = true;
		
		return n;
	}

	private static Date parseDate(final String date) {
		
		long now = System.currentTimeMillis();
	
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		ParsePosition position = new ParsePosition(0);
		Date tdate = format.parse(date, position);
		
		Calendar calendar = Calendar.getInstance();
		// The calendar starts at the current moment in GMT+8, and only its time-of-day fields are
		// replaced, so the date stays today's date in that zone.
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		calendar.setTimeInMillis(now);
		calendar.set(Calendar.MINUTE, tdate.getMinutes());
		calendar.set(Calendar.HOUR_OF_DAY, tdate.getHours());
    	calendar.set(Calendar.SECOND, tdate.getSeconds());
    	calendar.set(Calendar.MILLISECOND, 0);
    	
    	long fireInMillis = calendar.getTimeInMillis();
    	// e.g. at 20:00 a time of 08:30:00 gives today at 08:30, which has already passed, so one
    	// day is added and the result is tomorrow at 08:30; a time equal to now is kept as is.
    	if(now > fireInMillis) {
    		calendar.add(Calendar.DATE, 1);
	    	fireInMillis = calendar.getTimeInMillis();
    	}
    	
    	return new Date(fireInMillis);
	}
	
	private static int getDrawable(Context context, String name) {
		return getResId(context, name, "drawable");
	}

	private static String getResText(Context context, String name) {
		int rid = getResId(context, name, "string");
		return context.getString(rid);
	}
	
	private static int getResId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
