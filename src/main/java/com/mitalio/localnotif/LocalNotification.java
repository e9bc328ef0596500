package com.mitalio.localnotif;

import java.util.Date;

/**
 * One local notification: when it fires, how often it repeats, what it shows, and the activity
 * that opening it starts.
 */
public class LocalNotification {
	public final String activityClassName;

	public String code;
	public Date fireDate;
	/** 16 repeats it every day; any other value fires it once. */
	public int repeatInterval;
	public boolean isExact;
	public boolean allowWhileIdle;
	public String tickerText;
	public String title;
	public String body;
	public boolean playSound;
	public boolean vibrate;
	public int iconResourceId;
	public int numberAnnotation;
	public boolean showInForeground;
	public boolean cancelOnSelect;
	public boolean ongoing;

	public LocalNotification(String activityClassName) {
		this.activityClassName = activityClassName;
	}
}
