/*
 * Base splash screen that runs the subclass's onSplashStop straight after creation; startGame
 * launches the given activity and closes this one.
 */
package com.quavivan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public abstract class BaseSplashActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onSplashStop();
	}

	protected abstract void onSplashStop();

	protected void startGame(Class activityClass) {
		startActivity(new Intent(this, activityClass));
		finish();
	}
}
