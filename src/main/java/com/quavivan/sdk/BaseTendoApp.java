package com.quavivan.sdk;

import android.app.Application;

/**
 * The application that the game's own application extends; the SDK's setup lives in the activity
 * callbacks, so nothing more is set up here.
 */
public class BaseTendoApp extends Application {
}
