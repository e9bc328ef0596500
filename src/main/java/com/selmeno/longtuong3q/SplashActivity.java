/*
 * When the base splash stops, this launches MainActivity through startGame.
 */
package com.selmeno.longtuong3q;

import com.quavivan.sdk.BaseSplashActivity;

public class SplashActivity extends BaseSplashActivity {
    @Override
    protected void onSplashStop() {
        startGame(MainActivity.class);
    }
}
