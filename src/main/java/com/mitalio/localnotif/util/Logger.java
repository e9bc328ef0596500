/*
 * Writes the notification code's debug messages to the system log under one tag.
 */
package com.mitalio.localnotif.util;

import android.util.Log;

public class Logger {
	private static final String TAG = "LocalNotif";

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
