/*
 * Blocking HTTP helpers that send form-encoded parameters and return the reply's body as a UTF-8
 * string. get appends the encoded map to the URL, and post writes it as the request body. Both
 * then pass through request, which turns every failure into "". As a result, callers cannot tell
 * an empty reply from a failed call.
 */
package com.quavivan.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP calls for background threads. Each returns the reply's body, or "" on any failure:
 * a bad URL, no connection, a status other than 2xx.
 */
public final class Http {
    private static final String TAG = Http.class.getSimpleName();
    /**
     * Used as both the connect timeout and the read timeout, so one call can block for about 30 s.
     */
    private static final int TIMEOUT = 15 * 1000;

    /**
     * Sends the map as the query string.
     */
    public static String get(String url, Map<String, String> params) {
        String query = encode(params);
        return request("GET", query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query, null);
    }

    /**
     * Sends the map as a form body.
     */
    public static String post(String url, Map<String, String> params) {
        // encode never returns null, so a POST always sends a body, even an empty one.
        return request("POST", url, encode(params));
    }

    /**
     * Joins the pairs with "&" in the map's iteration order. A null value is sent as empty, so {k:
     * null} gives "k=". URLEncoder turns a space into "+".
     */
    private static String encode(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (builder.length() > 0) {
                        builder.append('&');
                    }
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                            .append('=')
                            .append(URLEncoder.encode(value, "UTF-8"));
                }
            } catch (IOException e) {
                // On this exception the pairs encoded so far are still returned.
                e.printStackTrace();
            }
        }
        return builder.toString();
    }

    private static String request(String method, String url, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            if (body != null) {
                conn.setDoOutput(true);
                // The form content type matches what encode produces.
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }

            int code = conn.getResponseCode();
            // Any status outside 200–299, redirects included, returns "" without reading the body.
            if (code < 200 || code >= 300) {
                Log.e(TAG, method + " " + url + " status:" + code);
                return "";
            }

            InputStream is = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            is.close();
            // The body is decoded only after it has been fully read, so a multi-byte character
            // split across two 1024-byte reads is kept whole.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, method + " " + url + " failed: " + e);
            return "";
        } finally {
            // Disconnects on success, on failure and on the early status return alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
