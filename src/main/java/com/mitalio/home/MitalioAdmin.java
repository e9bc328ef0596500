/*
 * Connects the game, reached through a MitalioProxy, with the CPKit channel layer. The game calls
 * init, payOrder, checkPatch, selectZone and roleEvent, while CPKit calls back through the
 * SdkCPDelegate methods, and results go back to the game through the proxy's respond methods.
 * Configuration starts as a MitalioParam read from assets and is then overwritten by the values
 * CPKit hands to onSdkLoad. Three inner modules do network work as AsyncTasks on one shared thread
 * pool: ModStage verifies logins and keeps a product-id map, ModBuild signs and posts
 * server-selection and patch-check requests, and ModTrack reports startup, login and role-change
 * events. Two flag words hold back the startup event and the patch check until their separate
 * triggers have arrived, in whatever order they come.
 */
package com.mitalio.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.mitalio.UProgressDialog;
import com.mitalio.home.protocol.MitalioProxy;
import com.quavivan.auth.AuthKit;
import com.quavivan.glue.CPKit;
import com.quavivan.glue.protocol.Fields;
import com.quavivan.glue.protocol.SdkActivitySupport;
import com.quavivan.glue.protocol.SdkCPDelegate;
import com.quavivan.util.Helper;
import com.quavivan.util.Http;
import com.quavivan.util.crypto.Hex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * init must run before any getter or callback, because the params and the three modules stay null
 * until it does.
 */
public final class MitalioAdmin implements SdkCPDelegate, Fields {

  static final String TAG = MitalioAdmin.class.getSimpleName();

  @SuppressLint("StaticFieldLeak")
  static private MitalioAdmin _singleton = null;
  private MitalioParam _yzparams = null;

  /**
   * Passed to every executeOnExecutor call in the inner modules, so login, patch, server and
   * tracking requests can run in parallel instead of queueing on AsyncTask's default serial
   * executor.
   */
  private final ExecutorService _workerPool = Executors.newCachedThreadPool();
  private MitalioProxy _delegate = null;
  private Activity _activity = null;
  /**
   * When true, CheckPatchTask.post rewrites the luaDoString entry of a successful patch response.
   */
  private boolean _isDebugMode = false;

  private ModBuild _modBuild = null;
  private ModStage _modStage = null;
  private ModTrack _modTrack = null;

  /**
   * Filled in by a login response that has a data object, and returned for kMitalioUSERID by
   * getSdkParamater.
   */
  private String _opUserId = null;
  /**
   * Game-reported versions from checkPatch; _resVersion is also sent as "sdkversion" in the login
   * request.
   */
  private int _appVersion = 0;
  private int _resVersion = 0;

  private MitalioAdmin() {
  }

  public static MitalioAdmin singleton() {
    if (_singleton == null) {
      _singleton = new MitalioAdmin();
    }
    return _singleton;
  }

  public final String getOpId() {
    return _yzparams.get_opid();
  }

  public final String getAppId() {
    return _yzparams.get_appid();
  }

  public final String getAppKey() {
    return _yzparams.get_appkey();
  }

  public final String getSdkId() {
    return _yzparams.get_sdkid();
  }

  /**
   * Clears slot 2 of both flags, so after a repeat init the startup event and patch check wait for
   * a fresh onSdkLoad or onSdkInit, while slot 1 (permissions) keeps its state. CPKit.setup comes
   * last because the callbacks it may lead to read _yzparams, the modules and _delegate.
   */
  public void init(Activity activity, MitalioProxy proxy, SdkActivitySupport activitySupport, boolean debug) {
    this._isDebugMode = debug;
    this._activity = activity;
    this._delegate = proxy;

    this._yzparams = new MitalioParam(activity);
    this._modBuild = new ModBuild();
    this._modStage = new ModStage();
    this._modTrack = new ModTrack();

    this._appVersion = 0;
    this._resVersion = 0;

    this._sendStartupFlag = Helper.updateNumberByIndex(this._sendStartupFlag, 2, 0);
    this._sendVersionFlag = Helper.updateNumberByIndex(this._sendVersionFlag, 2, 0);
    CPKit.singleton().setup(this, activitySupport, debug);
  }

  /**
   * Marks slot 1 of both flags; together with onSdkLoad this can fire the startup event, and
   * together with onSdkInit and checkPatch it can fire the patch check.
   */
  public void onPermissionsGranted(Activity activity) {
    setSendStartupFlag(1);
    setSendVersionFlag(1);
    CPKit.singleton().onPermissionsGranted(activity);
  }

  @Override
  public String getSdkProductId(String amount) {
    // Returns the id mapped for this amount, or the amount unchanged while no login has delivered
    // a product map.
    return this._modStage.getProductId(amount);
  }

  @Override
  public final String getSdkParamater(String key) {
    // The user id comes from the login response, not from the properties, so it is null until a
    // login succeeds.
    if (kMitalioUSERID.equals(key)) {
      return this._opUserId;
    } else {
      return this._yzparams.getValue(key);
    }
  }

  @Override
  public final String[] getSdkMetaFields() {
    return _yzparams.getUpdateFields();
  }

  @Override
  public void onSdkLoad(Map<String, String> params) {
    Log.d(TAG, "onSdkLoad");
    _yzparams.update(params);

    String authUrl = String.format("%s/%s/%s/%s/mitalio/realperson/sapi",
        _yzparams.get_sdkurl(),
        _yzparams.get_appid(),
        _yzparams.get_sdkid(),
        _yzparams.get_opid());

    AuthKit.init(authUrl, _yzparams.get_appkey());
    setSendStartupFlag(2);
  }

  @Override
  public final void onSdkInit() {
    Log.d(TAG, "onSdkInit");
    // The version slot is marked before the game hears of init, so a checkPatch issued from
    // respondInit already finds slot 2 set.
    setSendVersionFlag(2);
    _delegate.respondInit();
  }

  @Override
  public final void onSdkLogin(String user, String session, String ext) {
    Log.d(TAG, "onSdkLogin");
    // Returns at once; the game gets the server reply later through respondLogin.
    _modStage.verifyLogin(user, session, ext);
  }

  @Override
  public final void onSdkLogout() {
    _delegate.respondLogout();
  }

  @Override
  public final void onSdkPurchase() {
    Log.i(TAG, "onSdkPurchase");
  }

  @Override
  public void onSdkExit() {
    _delegate.respondExit();
  }

  @Override
  public void onSdkRespEnter(int respCode, String respStr) {
    // Packs the code and an optional message, e.g. (0, "") gives {"error_code":0} and (3, "busy")
    // gives {"error_code":3,"message":"busy"}.
    JSONObject pack = new JSONObject();
    try {
      pack.put("error_code", respCode);
      if (!TextUtils.isEmpty(respStr)) {
        pack.put("message", respStr);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    _delegate.respondEnter(pack.toString());
  }

  @Override
  public void performCommand(String command) {
    _delegate.performCommand(command);
  }

  public void payOrder(Activity activity, JSONObject info) {
    // extra is built from the caller's fields before any config is added, e.g. "T_12_345" for
    // server 12 and player 345, where T is Helper.getTimestamp(). The info object itself is
    // changed and then handed to CPKit.
    String mark = Helper.getTimestamp();
    String extra = mark + "_" + info.optString(kServerId) + "_" + info.optString(kPlayerId);
    try {
      info.put(kMitalioAPPID, _yzparams.get_appid());
      info.put(kMitalioAPPKEY, _yzparams.get_appkey());
      info.put(kMitalioOPID, _yzparams.get_opid());
      info.put(kMitalioSDKID, _yzparams.get_sdkid());
      info.put(kMitalioSDKURL, _yzparams.get_sdkurl());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    CPKit.singleton().payment(activity, extra, info);
  }

  public void checkPatch(JSONObject param) {
    // Missing keys read as 0 through optInt. The patch request goes out only once slots 1 and 2
    // are also set, which may happen after this call.
    this._appVersion = param.optInt("appVersion");
    this._resVersion = param.optInt("resVersion");
    setSendVersionFlag(3);
  }

  public void selectZone(JSONObject param) {
    _modBuild.requestUseServer(param);
  }

  public void roleEvent(Activity activity, JSONObject pData) {
    // Every role event is tracked, but only a "level" change reaches CPKit; optString returns ""
    // for a missing key, so the equals call always has a string to work on.
    _modTrack.onRoleUpdate(pData, "");
    if (pData.optString("change_type").equals("level")) {
      CPKit.singleton().onRoleUpgrade(activity, pData);
    }
  }

  public void feedback(Activity activity) {
    Log.i(TAG, "feedback:" + activity.getLocalClassName());
  }

  /**
   * Each word keeps one slot per trigger; all reads and writes go through Helper's index helpers.
   */
  private int _sendStartupFlag = 0;
  private int _sendVersionFlag = 0;

  // Startup tracking is sent once both stage 1 (permissions) and stage 2 (sdk load) are marked.
  private void setSendStartupFlag(int index) {
    // Slots are not cleared after firing, so any later call here while slots 1 and 2 are set, such
    // as a second onPermissionsGranted, sends the startup event again.
    _sendStartupFlag = Helper.updateNumberByIndex(_sendStartupFlag, index, 1);
    if (0 == Helper.getNumberByIndex(_sendStartupFlag, 1))
      return;
    if (0 == Helper.getNumberByIndex(_sendStartupFlag, 2))
      return;
    Log.d(TAG, "setSendStartupFlag trigger:" + _sendStartupFlag);
    this._modTrack.onStart();
  }

  // The patch check runs once stages 1, 2 and 3 are marked; stage 3 is cleared again afterwards.
  private void setSendVersionFlag(int index) {
    _sendVersionFlag = Helper.updateNumberByIndex(_sendVersionFlag, index, 1);
    if (0 == Helper.getNumberByIndex(_sendVersionFlag, 1))
      return;
    if (0 == Helper.getNumberByIndex(_sendVersionFlag, 2))
      return;
    if (0 == Helper.getNumberByIndex(_sendVersionFlag, 3))
      return;
    Log.d(TAG, "setSendVersionFlag trigger:" + _sendVersionFlag);
    // Clearing slot 3 means later permission or init callbacks do not repeat the check; only a new
    // checkPatch call does.
    _sendVersionFlag = Helper.updateNumberByIndex(_sendVersionFlag, 3, 0);
    this._modBuild.requestCheckPatch();
  }

  /**
   * Handles login verification and keeps the product map that the login response delivers.
   */
  private final class ModStage {

    private Map<String, String> _products = null;

    String getProductId(String key) {
      return this._products != null ? this._products.get(key) : key;
    }

    /**
     * The "products" entry is removed from the parsed object only; the raw response string that
     * goes to the game keeps it. A response without products leaves any earlier map in place.
     */
    private void readProducts(JSONObject data) {
      JSONObject products = data.optJSONObject("products");
      data.remove("products");
      if (products != null) {
        this._products = new HashMap<>();
        Iterator<String> keys = products.keys();
        while (keys.hasNext()) {
          String pKey = keys.next();
          this._products.put(pKey, products.optString(pKey));
        }
      }
    }

    void verifyLogin(String user, String session, String ext) {
      UserLoginTask async = new UserLoginTask();
      async.executeOnExecutor(_workerPool, user, session, ext);
    }

    @SuppressLint("StaticFieldLeak")
    private final class UserLoginTask extends AsyncTask<String, Void, String> {

      /**
       * Each task instance makes its own dialog on the main thread in onPreExecute and dismisses
       * it in onPostExecute.
       */
      private UProgressDialog _bar;

      @Override
      protected void onPreExecute() {
        if (_bar == null) {
          _bar = UProgressDialog.make(_activity, Helper.getResString(_activity, "game_s_acc_verify"));
        }
        _bar.show();
      }

      @Override
      protected String doInBackground(String... params) {
        TreeMap<String, String> data = new TreeMap<>();
        data.put("deviceid", Helper.getDeviceID(_activity));
        data.put("packageVersion", Helper.getVersionName(_activity));
        data.put("sdkversion", String.valueOf(_resVersion));
        data.put("sdkid", _yzparams.get_sdkid());
        data.put("opid", _yzparams.get_opid());
        data.put("utype", _yzparams.get_usetype());
        // Argument order matches verifyLogin: user, session, ext.
        data.put("uid", params[0]);
        data.put("session", params[1]);
        data.put("ext", params[2]);

        String url = String.format("%s/%s/loginApi.php", _yzparams.get_appurl(), _yzparams.get_appid());
        return Http.post(url, data);
      }

      @Override
      protected void onPostExecute(final String resp) {
        // 此处为运行在主线程中用来接受doInBackground执行实时任务反馈回来的结果
        if (_bar != null) {
          _bar.dismiss();
        }

        // The game receives the raw response whether or not it parsed; pretreating only updates
        // local state and shows an error tip.
        String result = pretreatLoginResult(resp);
        _delegate.respondLogin(result);
      }

      /**
       * Example: {"data":{"uid":"42"}} sets _opUserId to "42"; with "userId":"u7" added it becomes
       * "u7", while the login event still reports account "42".
       */
      private String pretreatLoginResult(String resp) {
        try {
          JSONObject pack = new JSONObject(resp);
          JSONObject data = pack.optJSONObject("data");
          if (data != null) {
            readProducts(data);
            String gid = data.optString("uid");
            _opUserId = data.has("userId") ? data.optString("userId") : gid;
            _modTrack.onUserLogin(gid, "");
          } else {
            Helper.longResTips(_activity, "game_s_acc_error");
          }
        } catch (JSONException e) {
          e.printStackTrace();
          Helper.longResTips(_activity, "game_s_acc_error");
        }

        return resp;
      }
    }
  }

  /**
   * Posts to the build service under sdkurl/buildSDK/, signing each request with the app key.
   */
  private final class ModBuild {

    /**
     * kErr is the sentinel that post returns for an unreachable host and that onPostExecute checks
     * for.
     */
    private static final String kErr = "!network unavailable!",
        kHot = "versionupdate",
        kSid = "defaultsid";

    private String buildUrl(String page) {
      return _yzparams.get_sdkurl() + "/buildSDK/" + page;
    }

    /**
     * Concatenates the values in sorted key order, hashes that with MD5, then hashes the lowercase
     * hex with the app key appended. Example: {appId:"7", opId:"9", server_id:"2", uid:"42"} joins
     * to "79242", and the result is md5(md5("79242") + appkey).
     */
    private String signArgs(Map<String, String> data) {
      String[] keys = new String[data.size()];
      data.keySet().toArray(keys);
      Arrays.sort(keys);

      StringBuilder builder = new StringBuilder();
      for (String key : keys) {
        builder.append(data.get(key));
      }
      String sign = builder.toString();

      String md5sign = Hex.md5(sign).toLowerCase();
      String appkey = _yzparams.get_appkey();
      String result = Hex.md5(md5sign + appkey).toLowerCase();

      Log.d(TAG, "sign source:" + sign);
      Log.d(TAG, "sign inputs:" + md5sign);
      Log.d(TAG, "sign result:" + result);

      return result;
    }

    private void requestUseServer(JSONObject param) {
      SaveServerTask async = new SaveServerTask();
      // Missing "uid" or "sid" are sent as "" because optString never returns null.
      async.executeOnExecutor(_workerPool, param.optString("uid"), param.optString("sid"));
    }

    private void requestCheckPatch() {
      CheckPatchTask async = new CheckPatchTask();
      async.executeOnExecutor(_workerPool);
    }

    @SuppressLint("StaticFieldLeak")
    private final class SaveServerTask extends AsyncTask<String, Void, String> {

      @Override
      protected String doInBackground(String... params) {
        TreeMap<String, String> data = new TreeMap<>();
        data.put("appId", _yzparams.get_appid());
        data.put("opId", _yzparams.get_opid());
        data.put("uid", params[0]);
        data.put("server_id", params[1]);
        // The signature is computed before "key" is put, so it covers only the other four fields.
        data.put("key", signArgs(data));
        return Http.post(buildUrl(kSid), data);
      }

      @Override
      protected void onPostExecute(final String resp) {
        Log.i(TAG, "tag user server : " + resp);
      }
    }

    @SuppressLint("StaticFieldLeak")
    private final class CheckPatchTask extends AsyncTask<Object, Void, String> {

      private UProgressDialog _bar = null;

      @Override
      protected void onPreExecute() {
        if (_bar == null) {
          _bar = UProgressDialog.make(_activity, Helper.getResString(_activity, "game_s_checkpatch"));
        }
        _bar.show();
      }

      @Override
      protected String doInBackground(Object... unuse) {
        TreeMap<String, String> data = new TreeMap<>();
        data.put("appId", _yzparams.get_appid());
        data.put("opId", _yzparams.get_opid());
        data.put("packageVersion", Helper.getVersionName(_activity));
        data.put("appVersion", String.valueOf(_appVersion));
        data.put("resVersion", String.valueOf(_resVersion));
        data.put("key", signArgs(data));

        // Unlike SaveServerTask, this request goes through the retrying post below.
        return post(buildUrl(kHot), data);
      }

      // Retries up to three times while the host is still reachable.
      private String post(String url, Map<String, String> data) {
        String resp = "";
        for (int ix = 0; ix < 3; ++ix) {
          resp = Http.post(url, data);
          if (TextUtils.isEmpty(resp)) {
            String hostname = Helper.getHostName(url);
            if (TextUtils.isEmpty(hostname)) {
              Log.e(TAG, "get the url hostname is empty:" + url);
              break;
            } else {
              boolean result = Helper.isHostAvailable(hostname, 3000);
              if (!result) {
                resp = kErr;
                break;
              }
            }
          } else {
            // Ensures an sdkParams object exists and appends to its luaDoString, e.g. "a=1;"
            // becomes "a=1;print=release_print;". If the reply is not JSON, it passes through
            // unchanged.
            if (_isDebugMode) {
              try {
                JSONObject pack = new JSONObject(resp);
                JSONObject params = pack.optJSONObject("sdkParams");
                if (params == null) {
                  params = new JSONObject();
                  pack.put("sdkParams", params);
                }
                String doString = params.optString("luaDoString", "");
                doString += "print=release_print;";
                params.put("luaDoString", doString);
                resp = pack.toString();
              } catch (JSONException e) {
                e.printStackTrace();
              }
            }
            break;
          }
        }

        return resp;
      }

      @Override
      protected void onPostExecute(final String resp) {
        if (_bar != null) {
          _bar.dismiss();
        }

        // Both "" and kErr show a dialog that cannot be cancelled, and its button calls
        // requestCheckPatch again, so the game is never told of the failure and the check repeats
        // until a reply arrives.
        if (TextUtils.isEmpty(resp) || resp.equals(kErr)) {

          AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
          builder
              .setTitle(Helper.getResString(_activity, "game_s_net_error"))
              .setCancelable(false)
              .setPositiveButton(Helper.getResString(_activity, "game_s_ensure"),
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      requestCheckPatch();
                    }
                  })
              .show();

        } else {
          // The game gets the reply, including any debug rewrite.
          _delegate.respondPatch(resp);
        }
      }
    }

  }

  /**
   * Builds tracking events as JSON and sends each as a signed GET.
   */
  private final class ModTrack {

    private static final String version = "1.3.1",
        kStart = "app/startup",
        kLogin = "acc/login",
        kEvent = "acc/role_change";

    private String _deviceId;
    private String _deviceIp;

    /**
     * "level" maps to 1, "vip" to 2, and anything else also to 1.
     */
    private byte type(String name) {
      switch (name) {
        case "level":
          return 1;
        case "vip":
          return 2;
      }
      return 1;
    }

    private void commit(String part, String data, String timestamp) {
      TrackTask task = new TrackTask();
      task.executeOnExecutor(_workerPool, part, data, timestamp);
    }

    void onStart() {
      // The device id is stored here for the later login events; a login tracked before onStart
      // finds it still null, and put with a null value leaves "device_id" out.
      _deviceId = Helper.getDeviceID(_activity);
      _deviceIp = "";
      String timestamp = Helper.getTimestamp();

      JSONObject data = new JSONObject();
      try {
        data.put("timestamp", timestamp);
        data.put("remark", "");
        data.put("opid", _yzparams.get_opid());
        data.put("os", "Android");
        data.put("device_id", _deviceId);
        data.put("ip", _deviceIp);
        data.put("resolution", Helper.getResolution(_activity));
        data.put("os_version", Helper.getOSVersion());
        data.put("operator", Helper.getMobileOperator(_activity));
        data.put("net", Helper.getNetworkType(_activity));
        data.put("device_type", Helper.getDeviceModel());
        // The same device id is sent in both id fields.
        data.put("device_idfa", _deviceId);
      } catch (Exception e) {
        e.printStackTrace();
      }
      commit(kStart, data.toString(), timestamp);
    }

    void onUserLogin(String account, String remark) {
      String timestamp = Helper.getTimestamp();

      JSONObject data = new JSONObject();
      try {
        data.put("timestamp", timestamp);
        data.put("remark", remark);
        data.put("opid", _yzparams.get_opid());
        data.put("account", account);
        data.put("ip", _deviceIp);
        data.put("device_id", _deviceId);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      commit(kLogin, data.toString(), timestamp);
    }

    void onRoleUpdate(JSONObject param, String remark) {
      String timestamp = Helper.getTimestamp();

      JSONObject data = new JSONObject();
      try {
        data.put("timestamp", timestamp);
        data.put("remark", remark);
        data.put("opid", _yzparams.get_opid());
        data.put("account", param.optString("account"));
        data.put("server_id", param.optString("server_id"));
        data.put("role_id", param.optString("role_id"));
        data.put("role_name", param.optString("role_name"));
        data.put("level", param.optString("role_level"));
        data.put("change_befor", param.optString("change_befor"));
        data.put("change_after", param.optString("change_after"));
        data.put("change_type", type(param.optString("change_type")));
        data.put("ip", _deviceIp);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      commit(kEvent, data.toString(), timestamp);
    }

    @SuppressLint("StaticFieldLeak")
    private final class TrackTask extends AsyncTask<String, Void, String> {

      @Override
      protected String doInBackground(String... params) {
        String part = params[0];
        String data = params[1];
        String timestamp = params[2];

        // Signs appid + data + timestamp + appkey with MD5 in lowercase hex. The same timestamp
        // appears in the query and inside the data, so the receiver can recompute the signature.
        String raw = _yzparams.get_appid() + data + timestamp + _yzparams.get_appkey();
        String sign = Hex.md5(raw).toLowerCase();

        // Example: part "app/startup" and appid "7" give apiurl/gs/app/startup/7/<sign>.
        String url = String.format("%s/gs/%s/%s/%s", _yzparams.get_apiurl(), part, _yzparams.get_appid(), sign);
        TreeMap<String, String> query = new TreeMap<>();
        query.put("version", version);
        query.put("timestamp", timestamp);
        query.put("data", data);

        // The response is discarded, since the task has no onPostExecute.
        return Http.get(url, query);
      }

    }
  }

}
