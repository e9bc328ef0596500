/*
 * Static entry points that take JSON or plain strings and route them to CPKit, the MitalioAdmin
 * singleton, LocalNotifKit, AdExtension and the Helper device utilities. The void methods capture
 * the engine activity and post their work with runOnUiThread, so they return before that work
 * runs. Where they take JSON, it is parsed inside the posted runnable, and a parse error is
 * printed and dropped. Methods that return a value (getOPID, hasUserCenter, the device getters,
 * getBaoParams, s2cCommand) run on the calling thread. Shared state is limited to _NudeHook_,
 * which short-circuits versionUpdateWithAppVersion, and the two resource names handed to the
 * notification scheduler.
 */
package com.mitalio.jniHelper;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.mitalio.engine.AdExtension;
import com.mitalio.engine.EngineActivity;
import com.mitalio.home.MitalioAdmin;
import com.mitalio.localnotif.LocalNotifKit;
import com.quavivan.glue.CPKit;
import com.quavivan.util.Helper;

import org.json.JSONException;
import org.json.JSONObject;

final class LuaJavaDelegate {

  private static String TAG = "LuaJavaDelegate";

  static String _NudeHook_;// 非空时直接返回该值，不再检查补丁

  static boolean isSdkHelper() {
    return false;
  }

  /**
   * Every entry point takes its Activity from here, so each call acts on whatever
   * EngineActivity.singleton() returns at that moment.
   */
  private static Activity getEngineActivity() {
    return EngineActivity.singleton();
  }

  static void startOPLogin() {
    final Activity activity = getEngineActivity();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CPKit.singleton().login(activity);
      }
    });
  }

  static void logout() {
    final Activity activity = getEngineActivity();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CPKit.singleton().logout(activity);
      }
    });
  }

  static void payment(final String json) {
    final Activity activity = getEngineActivity();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject object = new JSONObject(json);

          JSONObject userData = object.optJSONObject("userData");
          // Renames the role keys in place before the order is sent, e.g. {"m_id":7,"m_gold":100}
          // becomes {"role_id":7,"playerBalance":100}; keys that are absent are left untouched.
          if (userData != null) {
            try {
              if (userData.has("m_id")) {
                Object roleId = userData.remove("m_id");
                userData.put("role_id", roleId);
              }

              if (userData.has("m_name")) {
                Object roleName = userData.remove("m_name");
                userData.put("role_name", roleName);
              }

              if (userData.has("m_level")) {
                Object roleLevel = userData.remove("m_level");
                userData.put("role_level", roleLevel);
              }

              if (userData.has("m_vipLev")) {
                Object roleVip = userData.remove("m_vipLev");
                userData.put("vipLevel", roleVip);
              }

              if (userData.has("m_gold")) {
                Object balance = userData.remove("m_gold");
                userData.put("playerBalance", balance);
              }

              if (userData.has("corps")) {
                Object corps = userData.remove("corps");
                userData.put("corps", corps);
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          // The whole object goes to payOrder, including the renamed userData; a payment with no
          // userData object is passed on unchanged.
          MitalioAdmin.singleton().payOrder(activity, object);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  static void createPlayer(final String json) {
    final Activity activity = getEngineActivity();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject object = new JSONObject(json);
          CPKit.singleton().onRoleCreated(activity, object);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  static void enter(final String json) {
    final Activity activity = getEngineActivity();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject object = new JSONObject(json);
          CPKit.singleton().onRoleEnter(activity, object);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  static void enterComplete(final String json) {
    final Activity activity = getEngineActivity();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject object = new JSONObject(json);
          // enterComplete reports to onRoleLogin, while enter reports to onRoleEnter.
          CPKit.singleton().onRoleLogin(activity, object);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  static void roleChange(final String json) {
    final Activity activity = getEngineActivity();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject object = new JSONObject(json);
          // Role changes go to MitalioAdmin rather than to CPKit, unlike the create and enter
          // events above.
          MitalioAdmin.singleton().roleEvent(activity, object);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  // 填写礼包码
  static void tcBindPlayerGift(final String json) {
    final Activity activity = getEngineActivity();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject object = new JSONObject(json);
          CPKit.singleton().onRoleUseGift(activity, object);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  // 反馈
  static void uFeedback() {
    final Activity activity = getEngineActivity();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        MitalioAdmin.singleton().feedback(activity);
      }
    });
  }

  static void enterUserCenter() {
    final Activity activity = getEngineActivity();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        CPKit.singleton().openUserCenter(activity);
      }
    });
  }

  /**
   * Unlike the void methods, this queries CPKit on the calling thread and returns its answer
   * directly.
   */
  static boolean hasUserCenter() {
    Activity activity = getEngineActivity();
    return CPKit.singleton().hasUserCenter(activity);
  }

  static String getOPID() {
    return MitalioAdmin.singleton().getOpId();
  }

  static String versionUpdateWithAppVersion(final String json) {
    Log.d(TAG, "versionUpdateWithAppVersion");
    // Reading the static once into a local keeps the null check and the returned value the same.
    String nudeHook = _NudeHook_;
    if (nudeHook != null) {
      return nudeHook;
    }

    // Otherwise the patch check is only posted, so the empty string below is returned before
    // checkPatch has run, and the caller gets no patch result from this call.
    Activity activity = getEngineActivity();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject object = new JSONObject(json);
          MitalioAdmin.singleton().checkPatch(object);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });

    return "";
  }

  static void sendDefaultSid(final String json) {
    Activity activity = getEngineActivity();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject object = new JSONObject(json);
          // The zone selection is posted like the other actions, so a malformed json is printed
          // and no zone is sent.
          MitalioAdmin.singleton().selectZone(object);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * These are resource names, not text: LocalNotifKit.daily resolves app_name as a string resource
   * for the notification title and app_icon as a drawable for the icon.
   */
  private static String kAppIcon = "app_icon";
  private static String kAppName = "app_name";

  static void initPushMessage(final String json) {
    final Activity activity = getEngineActivity();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          LocalNotifKit.daily(activity, json, kAppName, kAppIcon);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  static void openUrlInBrowser(final String url) {
    Log.i(TAG, "openUrlInBrowser:" + url);

    final Activity activity = getEngineActivity();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Helper.openUrl(activity, url);
      }
    });
  }

  static void pasteboardString(final String text) {
    Log.i(TAG, "pasteboardString:" + text);
    // TextUtils.isEmpty is true for null as well as "", so neither of them reaches the clipboard
    // or the UI thread.
    if (TextUtils.isEmpty(text)) {
      return;
    }

    final Activity activity = getEngineActivity();
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Helper.setTextClipboard(activity, text);
      }
    });
  }

  static String getEquipmentModel() {
    Log.i(TAG, "getEquipmentModel");
    return Helper.getDeviceModel();
  }

  static String getSystemVersion() {
    Log.i(TAG, "getSystemVersion");
    return Helper.getOSVersion();
  }

  static String getMobileOperator() {
    Log.i(TAG, "getMobileOperator");
    Activity activity = getEngineActivity();
    return Helper.getMobileOperator(activity);
  }

  static String getMobileNetwork() {
    Log.i(TAG, "getMobileNetwork");
    Activity activity = getEngineActivity();
    return Helper.getNetworkType(activity);
  }

  static String getPackageName() {
    Log.i(TAG, "getPackageName");
    Activity activity = getEngineActivity();
    return activity.getPackageName();
  }

  static String getGameVersion() {
    Log.i(TAG, "getGameVersion");
    Activity activity = getEngineActivity();
    return Helper.getVersionName(activity);
  }

  static boolean isEnableWWAN() {
    Log.i(TAG, "isEnableWWAN");
    Activity activity = getEngineActivity();
    return Helper.isWWANAvailable(activity);
  }

  static boolean isEnableWifi() {
    Log.i(TAG, "isEnableWifi");
    Activity activity = getEngineActivity();
    return Helper.isWifiAvailable(activity);
  }

  static String getUUID() {
    Log.i(TAG, "getUUID");
    // Returns exactly what getDeviceId returns; the only difference is the extra log line.
    return getDeviceId();
  }

  static String getDeviceId() {
    Log.i(TAG, "getDeviceId");
    Activity activity = getEngineActivity();
    return Helper.getDeviceID(activity);
  }

  static String getLocalMacAddress() {
    Log.i(TAG, "getLocalMacAddress");
    Activity activity = getEngineActivity();
    return Helper.getMacAddr(activity);
  }

  // -----------------------------------------------------------------
  // GM
  // -----------------------------------------------------------------
  static void openGm(final String json) {
    final Activity activity = getEngineActivity();

    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject object = new JSONObject(json);
          CPKit.singleton().openGm(activity, object);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });
  }

  static String getBaoParams() {
    MitalioAdmin admin = MitalioAdmin.singleton();
    // Android's JSONObject.put removes a key whose value is null, so a missing id leaves its key
    // out of the result instead of writing null.
    JSONObject object = new JSONObject();
    try {
      object.put("appid", admin.getAppId());
      object.put("appkey", admin.getAppKey());
      object.put("sdkid", admin.getSdkId());
      object.put("opid", admin.getOpId());
      object.put(
          "versionName", Helper.getVersionName(getEngineActivity()));
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return object.toString();
  }

  static String s2cCommand(final String json) {
    Activity activity = getEngineActivity();

    // Unlike the other JSON entry points, this parses on the calling thread and does not post to
    // the UI thread.
    try {
      JSONObject object = new JSONObject(json);

      // getString throws when cmd is missing, which ends in the catch below; args is null when
      // absent or not an object, and that null is passed on to callAD.
      String command = object.getString("cmd");
      JSONObject args = object.optJSONObject("args");
      // callAD is the only command acted on; any other cmd is ignored, and the result is "" in
      // every case.
      if (command.contentEquals("callAD")) {
        AdExtension.callAD(activity, args);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return "";
  }
}
