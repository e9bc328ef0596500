/*
 * Each tracking call only writes one log line, the event name followed by its values; the Activity
 * argument is ignored and nothing is sent anywhere.
 */
package com.belrito.zsdk.utils;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the publisher's SDK: its event tracker logs each event it is given.
 */
public class LibraryAppsFlyerUtil {
    private static final String TAG = "LibraryAppsFlyerUtil";
    private static LibraryAppsFlyerUtil sInstance;

    public static LibraryAppsFlyerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new LibraryAppsFlyerUtil();
        }
        return sInstance;
    }

    private void track(String event, Object... values) {
        StringBuilder builder = new StringBuilder(event);
        for (Object value : values) {
            builder.append(' ').append(value);
        }
        Log.i(TAG, builder.toString());
    }

    public void trackDownloadResourceStarted(Activity activity) {
        track("download_resource_started");
    }

    public void trackDownloadResourceFinished(Activity activity) {
        track("download_resource_finished");
    }

    public void trackCreateCharactor(Activity activity, String roleId, String serverId) {
        track("create_character", roleId, serverId);
    }

    public void trackStartTutorial(Activity activity) {
        track("tutorial_start");
    }

    public void trackFinishTutorial(Activity activity) {
        track("tutorial_finish");
    }

    public void trackReachALevel(Activity activity, String roleId, String serverId, String level) {
        track("reach_level", roleId, serverId, level);
    }

    public void trackEventFB(Activity activity, String event, Map<String, Object> values) {
        track(event, values);
    }
}
