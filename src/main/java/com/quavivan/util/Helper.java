/*
 * Static helpers for device identity, network state, external storage, package and activity
 * metadata, resources, toasts, clipboard and bit flags. getDeviceID chains getAndroidID, getIMEI
 * and a UUID kept in the "mitalio_data" preferences through getMitalioValue and setMitalioValue.
 * The network checks share getActiveNetworkInfo, the keyed metadata lookups wrap the Bundle
 * getters, and the resource and toast helpers resolve names through getResID. Most failures are
 * caught, printed and turned into a default such as "", 0, null or false rather than thrown.
 */
package com.quavivan.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.util.UUID;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public final class Helper {
    private static final String TAG = Helper.class.getSimpleName();

    public static final String getCpuABI() {
        return Build.CPU_ABI;
    }

    public static final String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static final String getDeviceModel() {
        return Build.MODEL;
    }

    public static final String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static final int getSDKCode() {
        return Build.VERSION.SDK_INT;
    }

    public static final boolean hasPermission(Context context, String permission) {
        int result = PackageManager.PERMISSION_DENIED;

        // Below API 23 the check uses this process's pid and uid; from API 23 on it uses
        // checkSelfPermission. Both return the same granted constant, so the comparison below
        // works on every version.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = context.checkPermission(permission, Process.myPid(), Process.myUid());
        } else {
            result = context.checkSelfPermission(permission);
        }

        return (result == PackageManager.PERMISSION_GRANTED);
    }

    public static final boolean isDebuggable(Context context) {
        boolean debuggable = false;

        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appinfo = pm.getApplicationInfo(context.getPackageName(), 0);
            // Reads the debuggable flag from the app's own ApplicationInfo; if the package lookup
            // fails, false is returned.
            debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return debuggable;
    }

    public static final int[] getMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Returns width first, then height, of the default display, e.g. a 1080 by 1920 screen
        // gives [1080, 1920].
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static final String getMacAddr(Context context) {
        // Returns exactly what getDeviceID returns, so it follows the same fallback order.
        return getDeviceID(context);
    }

    /**
     * Fallback order is Android ID, then IMEI, then a random UUID stored in "mitalio_data" under
     * "device_id". The stored UUID stays the same across launches until app data is cleared. The
     * result is never empty.
     */
    public static final String getDeviceID(Context context) {
        String deviceId = "";
        String realId = getAndroidID(context);
        if (!TextUtils.isEmpty(realId)) {
            deviceId = realId;
        } else {
            realId = getIMEI(context);

            if (!TextUtils.isEmpty(realId)) {
                deviceId = realId;
            } else {
                deviceId = Helper.getMitalioValue(context, "device_id");

                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = UUID.randomUUID().toString();
                    Helper.setMitalioValue(context, "device_id", deviceId);
                }
            }
        }

        return deviceId;
    }

    public static String getAndroidID(Context context) {
        String androidID = Settings.Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);

        if (TextUtils.isEmpty(androidID)) {
            return "";
        }

        // The value is trimmed before both checks, so surrounding spaces never cause a rejection.
        androidID = androidID.trim();
        final String[] invalidIDs = new String[]{"9774d56d682e549c"};

        // The listed value is compared case-insensitively; a match is treated as having no ID and
        // yields "".
        for (final String invalidID : invalidIDs) {
            if (androidID.toLowerCase().equals(invalidID.toLowerCase())) {
                return "";
            }
        }

        // Rejects only IDs made entirely of zeros, e.g. "0000" gives "" while "0a00" is kept.
        if (Pattern.matches("^0+$", androidID)) {
            return "";
        }

        return androidID;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        TelephonyManager telephonyManager = Helper.getSystemService(context, Context.TELEPHONY_SERVICE);
        String imeiID = "";

        // Without READ_PHONE_STATE the device ID is not read, so the result is "" and getDeviceID
        // moves on to the stored UUID.
        if (Helper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            imeiID = telephonyManager.getDeviceId();
        }

        if (TextUtils.isEmpty(imeiID)) {
            return "";
        }

        imeiID = imeiID.trim();
        // Same filtering as getAndroidID but with its own listed value; trimmed, case-insensitive,
        // and all-zero strings rejected.
        final String[] invalidIDs = new String[]{"0123456789abcdef"};

        for (final String invalidID : invalidIDs) {
            if (imeiID.toLowerCase().equals(invalidID.toLowerCase())) {
                return "";
            }
        }

        if (Pattern.matches("^0+$", imeiID)) {
            return "";
        }

        return imeiID;
    }

    public static String getMitalioValue(Context context, String key) {
        // Returns null when the key has never been set.
        SharedPreferences info = context.getSharedPreferences("mitalio_data", Context.MODE_PRIVATE);

        String vl = null;
        if (info != null) {
            vl = info.getString(key, null);
        }

        return vl;
    }

    public static final void setMitalioValue(Context context, String key, String value) {
        SharedPreferences info = context.getSharedPreferences("mitalio_data", Context.MODE_PRIVATE);
        if (info != null) {
            // apply() writes to disk asynchronously, but getMitalioValue sees the new value at once.
            info.edit().putString(key, value).apply();
        }
    }

    /**
     * The cast is unchecked; the type comes from the caller's variable, so a mismatched service
     * name fails with ClassCastException at that assignment.
     */
    public static final <T> T getSystemService(Context context, String serviceName) {
        return (T) context.getSystemService(serviceName);
    }

    public static final String getMobileOperator(Context context) {
        TelephonyManager telephonyManager = Helper.getSystemService(context, Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getNetworkOperatorName();

        // A null or empty operator name becomes "NoSIMCard".
        return TextUtils.isEmpty(operator) ? "NoSIMCard" : operator;
    }

    /**
     * Returns null when there is no connectivity service or no active network; every caller checks
     * for null.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = Helper.getSystemService(
                context,
                Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            Log.e(TAG, "NetWorkState Unavailabel");
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    public static final String getNetworkType(Context ctx) {
        NetworkInfo nwInfo = getActiveNetworkInfo(ctx);
        if (nwInfo == null || !nwInfo.isConnected()) {
            return "NONE";
        }

        if (nwInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        } else if (nwInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "WWAN";
        }
        // Connected networks of any type other than Wi-Fi or mobile, such as Ethernet, also give
        // "NONE".
        return "NONE";
    }

    public static final boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = Helper.getSystemService(
                context,
                Context.CONNECTIVITY_SERVICE);
        if (null != manager) {
            // Scans every network, not just the active one, so it can be true while getNetworkType
            // returns "NONE" for an unlisted type.
            NetworkInfo[] info = manager.getAllNetworkInfo();
            if (null != info) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static final boolean isWifiAvailable(Context context) {
        NetworkInfo nwInfo = getActiveNetworkInfo(context);

        if (nwInfo == null) {
            return false;
        }

        // True only for a connected active network of the given type; isWWANAvailable below does
        // the same for mobile.
        return nwInfo.isConnected() && nwInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static final boolean isWWANAvailable(Context context) {
        NetworkInfo nwInfo = getActiveNetworkInfo(context);

        if (nwInfo == null) {
            return false;
        }

        return nwInfo.isConnected() && nwInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Does a name lookup and then a reachability probe with timeout in milliseconds; this blocks
     * the calling thread, and any error, including a failed lookup, gives false.
     */
    public static boolean isHostAvailable(final String ipOrHost, final int timeout) {
        try {
            final InetAddress addr = InetAddress.getByName(ipOrHost);
            return addr.isReachable(timeout);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String getHostName(String sPath) {
        String sHostName = "";
        try {
            URI uri = new URI(sPath);
            // URI.getHost returns null for strings without a host part, such as a relative path,
            // so the result may be null as well as "" on a parse error.
            sHostName = uri.getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sHostName;
    }

    public static final boolean haveSDCard() {
        // Only MEDIA_MOUNTED counts; a read-only mount or missing card gives false, and both size
        // methods then return 0.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    public static final long getSDCardSize() {
        if (haveSDCard()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            // Both factors are long, so the product does not overflow int, e.g. 4096-byte blocks
            // times 1,000,000 blocks gives 4,096,000,000 bytes.
            return totalBlocks * blockSize;
        }
        return 0;
    }

    public static final long getSDCardAvailableSize() {
        if (haveSDCard()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            // Counts only blocks available to this app, so it can be less than the total free
            // space.
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        }
        return 0;
    }

    public static final boolean copyFile(String sourcePath, String destPath) {
        return copyFile(new File(sourcePath), new File(destPath));
    }

    public static final boolean copyFile(File sourceFile, File destFile) {
        // A missing source returns false and leaves the destination untouched. An existing
        // destination is overwritten, not appended to. A failed copy returns false too.
        if (!sourceFile.exists()) return false;

        FileInputStream fis = null;
        FileOutputStream fos = null;

        try {
            fis = new FileInputStream(sourceFile);
            fos = new FileOutputStream(destFile);
            // Copies in 1024-byte chunks, so memory use stays fixed whatever the file size.
            byte[] buff = new byte[1024];
            int len;

            while ((len = fis.read(buff)) != -1) {
                // Writes only len bytes because the last read can fill part of the buffer, e.g. a
                // 2500-byte file ends with a 452-byte chunk.
                fos.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fis != null) try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Each stream is closed on its own so a failure closing one still closes the other;
            // close errors are only printed and do not change the result.
            if (fos != null) try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public static Bundle getAppMeta(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();

            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data for the app, as well as
            // when the package lookup fails.
            return info.metaData;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getAppMeta(Context context, String key) {
        String value = "";

        Bundle bundle = getAppMeta(context);
        if (bundle != null && bundle.containsKey(key)) {
            // String.valueOf turns any stored type into text, e.g. an integer 5 becomes "5"; a
            // missing key gives "".
            value = String.valueOf(bundle.get(key));
        }

        return value;
    }

    public static Bundle getActivityMeta(Activity activity) {
        try {
            PackageManager pm = activity.getPackageManager();
            ComponentName cn = activity.getComponentName();

            // Reads meta-data declared on this activity's own component, not the application's, so
            // the two getActivityMeta methods see different keys from getAppMeta.
            ActivityInfo info = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getActivityMeta(Activity activity, String key) {
        String value = "";

        Bundle bundle = getActivityMeta(activity);
        if (bundle != null && bundle.containsKey(key)) {
            value = String.valueOf(bundle.get(key));
        }

        return value;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;

        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();

        PackageInfo packageInfo;

        try {
            int flag = PackageManager.GET_CONFIGURATIONS;
            packageInfo = packageManager.getPackageInfo(packageName, flag);
            // Stays 0 if the package lookup fails.
            versionCode = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getVersionName(Context context) {
        String versionName = "";

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        PackageInfo packageInfo;

        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Formats as width*height, e.g. "1080*1920"; null metrics give "0*0".
        return dm != null ? String.format("%d*%d", dm.widthPixels, dm.heightPixels) : "0*0";
    }

    public static int getResID(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource of that type and name exists in this package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getResString(Context context, String name) {
        // An unknown name yields id 0, which getString rejects with Resources.NotFoundException,
        // so the tip helpers below throw too.
        return context.getString(getResID(context, "string", name));
    }

    public static int getDrawableID(Context context, String name) {
        return getResID(context, "drawable", name);
    }

    public static void longTips(Context context, String tips) {
        Toast.makeText(context, tips, Toast.LENGTH_LONG).show();
    }

    public static void shortTips(Context context, String tips) {
        Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
    }

    public static void longResTips(Context context, String resTips) {
        longTips(context, getResString(context, resTips));
    }

    public static void shortResTips(Context context, String resTips) {
        shortTips(context, getResString(context, resTips));
    }

    // /////////////////////////////////////////////////////////////////
    // ////// A lot of other helpers
    // /////////////////////////////////////////////////////////////////
    public static void setTextClipboard(Context context, String text) {
        ClipboardManager clipboardManager = getSystemService(context, Context.CLIPBOARD_SERVICE);

        if (clipboardManager != null) {
            // The clip label passed is the plain-text MIME type constant; the text itself is the
            // second argument.
            ClipData clipData = ClipData.newPlainText(ClipDescription.MIMETYPE_TEXT_PLAIN, text);
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(url));

        // Throws ActivityNotFoundException when no installed app handles the URL.
        context.startActivity(intent);
    }

    public static String getTimestamp() {
        // Whole seconds since the epoch as a string; integer division drops the remainder, e.g.
        // 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static int getNumberByIndex(int number, int index) {
        // Returns 0 or 1, e.g. number 6 (binary 110) gives 1 at index 1 and 0 at index 0; Java
        // uses only the low five bits of index.
        return ((number >> index) & 1);
    }

    public static int updateNumberByIndex(int number, int index, int val) {
        int mask = 1 << index;
        // Any positive val sets the bit and zero or negative clears it, e.g. (6, 0, 1) gives 7 and
        // (6, 2, 0) gives 2.
        if (val > 0)
            return number | mask;
        else
            return number & ~mask;
    }
}
