/*
 * Holds the SDK configuration as a Properties set. It is loaded from an asset file, gets built-in
 * values for the three URLs and the user-type tag when those are missing or empty, and is later
 * overwritten key by key by update. Typed getters read single keys, and getUpdateFields lists the
 * keys a caller may supply.
 */
package com.mitalio.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quavivan.glue.protocol.Fields;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

final class MitalioParam implements Fields {

  private static final String
    kMitalioApiUrl = "MITALIO_APIURL",
    kMitalioAppUrl = "MITALIO_APPURL",
    kMitalioUsrTag = "MITALIO_USRTAG";

  private Properties _prop;

  public MitalioParam(Context context) {
    this(context, null);
  }

  /** default a name is 'yzadmin.properties' */
  public MitalioParam(Context context, String name) {
    // A null or empty name falls back to the default asset name.
    if (TextUtils.isEmpty(name)) {
      name = "yzadmin.properties";
    }

    InputStream   input = null;
    _prop = new Properties();

    try {
      // If the asset is missing, the IOException is caught and the set starts empty apart from the
      // defaults below.
      input = context.getAssets().open(name);
      _prop.load(input);
      input.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    setDefault(kMitalioSDKURL,   "http://usdk.vendor.example");
    setDefault(kMitalioApiUrl,   "http://uapi.vendor.example");
    setDefault(kMitalioAppUrl,   "http://api.game.vendor.example");
    setDefault(kMitalioUsrTag,   "1");
  }

  /**
   * Replaces empty as well as absent values. It runs only in the constructor, so an empty value
   * later set by update stays empty.
   */
  private void setDefault(String key, String def) {
    String value = _prop.getProperty(key);
    if (TextUtils.isEmpty(value)) {
      _prop.setProperty(key, def);
    }
  }

  public String getValue(String key) {
    return this._prop.getProperty(key);
  }

  /**
   * Returns a fresh array on every call.
   */
  public String[] getUpdateFields() {
    String[] fields = new String[] {
      kMitalioAPPID, kMitalioAPPKEY, kMitalioOPID,
      kMitalioSDKID, kMitalioSDKURL,
      kMitalioApiUrl,  kMitalioAppUrl,   kMitalioUsrTag };
    return fields;
  }

  /**
   * Existing keys are overwritten and new ones added. A null value would make Properties (a
   * Hashtable) throw a NullPointerException. A null or empty map changes nothing, but the set is
   * still logged.
   */
  public void update(Map<String, String> custom) {
    if (custom != null && !custom.isEmpty()) {
      for (String field : custom.keySet()) {
        this._prop.setProperty(field, custom.get(field));
      }
    }
    // The app key is left out of the logged copy.
    Properties shown = new Properties();
    shown.putAll(this._prop);
    shown.remove(kMitalioAPPKEY);
    Log.i("MitalioParam", shown.toString());
  }

  public String get_appid() {
    return getValue(kMitalioAPPID);
  }

  public String get_appkey() {
    return getValue(kMitalioAPPKEY);
  }

  public String get_opid() {
    return getValue(kMitalioOPID);
  }

  public String get_sdkid() {
    return getValue(kMitalioSDKID);
  }

  public String get_sdkurl() {
    return getValue(kMitalioSDKURL);
  }

  public String get_apiurl() {
    return getValue(kMitalioApiUrl);
  }

  public String get_appurl() {
    return getValue(kMitalioAppUrl);
  }

  public String get_usetype() {
    return getValue(kMitalioUsrTag);
  }

}
