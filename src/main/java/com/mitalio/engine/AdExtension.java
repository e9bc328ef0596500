/*
 * Exposes one static method that takes an activity and a JSON object and declares JSONException.
 */
package com.mitalio.engine;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdExtension {
    public static void callAD(Activity activity, JSONObject json) throws JSONException {
    }
}
