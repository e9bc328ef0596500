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
    if (TextUtils.isEmpty(name)) {
      name = "yzadmin.properties";
    }

    InputStream   input = null;
    _prop = new Properties();

    try {
      input = context.getAssets().open(name);
      _prop.load(input);
      input.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    setDefault("MITALIO_SDKURL", "http://usdk.vendor.example");
    setDefault(kMitalioApiUrl,   "http://uapi.vendor.example");
    setDefault(kMitalioAppUrl,   "http://api.game.vendor.example");
    setDefault(kMitalioUsrTag,   "1");
  }

  private void setDefault(String key, String def) {
    String value = _prop.getProperty(key);
    if (TextUtils.isEmpty(value)) {
      _prop.setProperty(key, def);
    }
  }

  public String getValue(String key) {
    return this._prop.getProperty(key);
  }

  public String[] getUpdateFields() {
    String[] fields = new String[] {
      "MITALIO_APPID", "MITALIO_APPKEY", "MITALIO_OPID",
      "MITALIO_SDKID", "MITALIO_SDKURL",
      kMitalioApiUrl,  kMitalioAppUrl,   kMitalioUsrTag };
    return fields;
  }

  public void update(Map<String, String> custom) {
    if (custom != null && !custom.isEmpty()) {
      for (String field : custom.keySet()) {
        this._prop.setProperty(field, custom.get(field));
      }
    }
    // The app key is left out of the logged copy.
    Properties shown = new Properties();
    shown.putAll(this._prop);
    shown.remove("MITALIO_APPKEY");
    Log.i("MitalioParam", shown.toString());
  }

  public String get_appid() {
    return getValue("MITALIO_APPID");
  }

  public String get_appkey() {
    return getValue("MITALIO_APPKEY");
  }

  public String get_opid() {
    return getValue("MITALIO_OPID");
  }

  public String get_sdkid() {
    return getValue("MITALIO_SDKID");
  }

  public String get_sdkurl() {
    return getValue("MITALIO_SDKURL");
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
