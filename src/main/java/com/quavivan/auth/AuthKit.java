/*
 * Asks a server whether a uuid already has an ID card on record and, if not, opens AuthActivity to
 * collect one, then posts the entered details back. Both requests go to the URL set by init and
 * are signed with the key set there, so init must run first. openRecord, AuthActivity and
 * fireRecord share the static uuid-to-AuthInfo cache and the last uuid sent to the screen. Network
 * replies reach callbacks through onPostExecute.
 */
package com.quavivan.auth;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.quavivan.util.Helper;
import com.quavivan.util.Http;
import com.quavivan.util.crypto.Hex;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>实名认证</p>
 * <p>
 * query: action=query&uuid=***&timestamp=***&sign=***
 * <p>
 * record: action=record&uuid=***&idcard=***&name=***&phone=***&timestamp=***&sign=***
 * <p>
 * code 0 means success.
 */
public final class AuthKit {

    /**
     * Server code for success; any other code counts as failure.
     */
    private static final int OK = 0; // success

    private static final String TAG = "AuthKit";

    /**
     * Keyed by uuid; entries are added only by openRecord and never removed.
     */
    private static Map<String, AuthInfo> _authMap = new HashMap<>(); // cache

    private static String _authUrl;
    private static String _signKey;

    /**
     * Set when the entry screen is opened, and cleared once fireRecord sends its record.
     */
    private static String _lastUUID;

    /**
     * Values are joined in ascending key order with no keys or separators, MD5-hashed to lowercase
     * hex, and that hex plus signKey is hashed again. Example: action=query, timestamp=T, uuid=U
     * gives "queryTU", then h=md5("queryTU"), then sign=md5(h+signKey). The sign entry must not be
     * in args yet.
     */
    private static String signArgs(Map<String, String> args, String signKey) {
        String[] keys = new String[args.size()];
        args.keySet().toArray(keys);
        Arrays.sort(keys);
        StringBuilder pre = new StringBuilder();
        for (String key : keys) {
            pre.append(args.get(key));
        }
        String preData = pre.toString();
        String md5Data = Hex.md5(preData).toLowerCase();
        String sufData = md5Data + signKey;
        String sign = Hex.md5(sufData).toLowerCase();
        Log.d(TAG, "sign inputs:" + Arrays.toString(keys));
        Log.d(TAG, "sign source:" + md5Data);
        Log.d(TAG, "sign result:" + sign);
        return sign;
    }

    /**
     * Resolves to the stored ID card number, or null when the code isn't 0, the reply has no data,
     * the JSON fails to parse, or the number is shorter than two characters.
     */
    private static class QueryTask extends AsyncTask<String, Void, String> {
        private QueryCallback _callback;

        QueryTask(QueryCallback callback) {
            _callback = callback;
        }

        @Override
        protected String doInBackground(String... params) {
            // The sign is computed before it is added, so it covers only action, timestamp and
            // uuid.
            Map<String, String> args = new TreeMap<>();
            args.put("action", "query");
            args.put("uuid", params[0]);
            args.put("timestamp", Helper.getTimestamp());
            args.put("sign", signArgs(args, _signKey));
            String resp = Http.get(_authUrl, args);
            Log.d(TAG, "query:" + params[0]);
            String ret = null;
            try {
                JSONObject obj = new JSONObject(resp);
                int code = obj.optInt("code");
                if (code == OK) {
                    JSONObject data = obj.optJSONObject("data");
                    String idcard = data == null ? null : data.optString("idcard");
                    if (idcard != null && idcard.length() > 1) {
                        ret = idcard;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so the callback may start activities.
            _callback.onResult(s);
        }
    }

    /**
     * The result always arrives later through the callback, never during this call.
     */
    public static void query(String uuid, QueryCallback callback) {
        new QueryTask(callback).execute(uuid);
    }

    private static class RecordTask extends AsyncTask<AuthInfo, Void, String> {
        private Context _context;
        private RecordCallback _callback;

        RecordTask(Context context, RecordCallback callback) {
            _context = context;
            _callback = callback;
        }

        @Override
        protected String doInBackground(AuthInfo... params) {
            AuthInfo info = params[0];
            Map<String, String> args = new TreeMap<>();
            args.put("action", "record");
            args.put("uuid", info.uuid);
            args.put("idcard", info.idcard);
            args.put("name", info.name);
            args.put("phone", info.phone);
            args.put("timestamp", Helper.getTimestamp());
            // Covers all six fields in key order; phone stays "0" unless the caller set it.
            args.put("sign", signArgs(args, _signKey));
            return Http.post(_authUrl, args);
        }

        @Override
        protected void onPostExecute(String s) {
            // The reply is parsed here so the failure tip can use the context on the main thread;
            // code 3 with msg "x" shows "3:x".
            Log.d(TAG, "record:" + s);
            boolean ret = false;
            try {
                JSONObject obj = new JSONObject(s);
                int code = obj.optInt("code");
                ret = (code == OK);
                if (!ret) {
                    String msg = obj.optString("msg");
                    Helper.shortTips(_context, String.format("%d:%s", code, msg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Still called with false when parsing fails.
            _callback.onResult(ret);
        }
    }

    /**
     * Must run before query or record, since both tasks read these fields.
     */
    public static void init(String url, String signKey) {
        _authUrl = url;
        _signKey = signKey;
    }

    /**
     * Afterwards a cache entry for uuid always exists. A stored ID card is copied into it and no
     * screen opens; a null or empty result opens AuthActivity and remembers uuid for fireRecord.
     */
    public static void openRecord(final Context context, final String uuid) {
        query(uuid, new QueryCallback() {
            @Override
            public void onResult(String idcard) {
                AuthInfo info = getInfo(uuid);
                if (info == null) {
                    info = new AuthInfo();
                    info.uuid = uuid;
                    _authMap.put(uuid, info);
                }
                if (!TextUtils.isEmpty(idcard)) {
                    info.idcard = idcard;
                } else {
                    _lastUUID = uuid;
                    Intent intent = new Intent(context, AuthActivity.class);
                    intent.putExtra("uuid", uuid);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Reports false without a request when no screen was opened, or when the screen stored no ID
     * card (for example, the user backed out). Otherwise it clears _lastUUID before sending, so a
     * second call reports false instead of sending again.
     */
    public static void fireRecord(Context context, RecordCallback callback) {
        Log.d(TAG, "fireRecord:" + _lastUUID);
        if (TextUtils.isEmpty(_lastUUID)) {
            callback.onResult(false);
        } else {
            AuthInfo info = getInfo(_lastUUID);
            if (info == null || TextUtils.isEmpty(info.idcard)) {
                callback.onResult(false);
            } else {
                _lastUUID = null;
                record(context, info, callback);
            }
        }
    }

    /**
     * Sends info as it is; it does not touch the cache or _lastUUID.
     */
    public static void record(Context context, AuthInfo info, RecordCallback callback) {
        new RecordTask(context, callback).execute(info);
    }

    /**
     * Returns null for any uuid that openRecord has not seen.
     */
    public static AuthInfo getInfo(String uuid) {
        return _authMap.get(uuid);
    }

}
