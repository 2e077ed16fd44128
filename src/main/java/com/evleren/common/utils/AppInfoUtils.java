/*
 * Reports device and app facts (web user-agent, OS release, device id, version code and name,
 * manifest meta-data, model, brand) through static methods. Most of them reach the package manager
 * or device helpers through the application instance from TmApplication. The user-agent is cached
 * in a static field that setUserAgentString fills once from a throwaway WebView, so
 * getUserAgentString returns null until that call has run. Version and meta-data lookups catch
 * their exceptions and return a fallback value instead.
 */
package com.evleren.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evleren.common.app.TmApplication;
import com.evleren.common.log.Logu;
import com.evleren.common.log.util.DeviceUtil;
import com.evleren.common.log.util.IMEMark;

public class AppInfoUtils {
    /**
     * Cached web user-agent. It stays null until setUserAgentString runs, and nothing here resets
     * it afterward.
     */
    private static String UA;

    /**
     * Only the first call, while UA is still null, builds a WebView and reads its default
     * user-agent. Later calls return at once, even if they pass a different Activity.
     */
    public static void setUserAgentString(Activity mActivity) {
        if (UA == null) {
            WebView webview = new WebView(mActivity);
            webview.layout(0, 0, 0, 0);
            WebSettings settings = webview.getSettings();

            UA = settings.getUserAgentString();

            Logu.i("UA", UA);
        }
    }

    public static String getUserAgentString() {
        return UA;
    }


    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Combines the Android ID, device id, MAC address and IMSI read through DeviceUtil into an
     * IMEMark, and returns whatever its getSpeechImei produces for the application context.
     */
    public static String getDeviceId() {
        IMEMark mImeiMark = new IMEMark(DeviceUtil.getAndroidId(TmApplication.getInstance()),
                DeviceUtil.getDeviceId(TmApplication.getInstance()), DeviceUtil.getMacAddr(TmApplication.getInstance()),
                DeviceUtil.getImsi(TmApplication.getInstance()));
        return mImeiMark.getSpeechImei(TmApplication.getInstance());
    }

    /**
     * Looks up this app's own PackageInfo and falls back to -1 if the lookup throws.
     */
    public static int getVersionCode() {
        int versioncode;
        try {
            Context context = TmApplication.getInstance();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versioncode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            versioncode = -1;
        }
        return versioncode;
    }

    /**
     * Same lookup as getVersionCode, but the fallback is the string "0".
     */
    public static String getVersionName() {
        String version;
        try {
            Context context = TmApplication.getInstance();
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            version = "0";
        }
        return version;
    }


    /**
     * Reads the channel string from manifest meta-data through getAppMetaData, so it is null when
     * the key is absent.
     */
    public static String getChannle() {
        return getAppMetaData(TmApplication.getInstance(), "UMENG_CHANNEL");
    }

    /**
     * Returns null for a null context, a null or empty key, a missing meta-data bundle or an
     * unknown package. Otherwise it returns the string stored under key. Bundle.getString also
     * yields null when the value has another type, such as an integer meta-data value.
     */
    public static String getAppMetaData(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String resultData = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        resultData = applicationInfo.metaData.getString(key);
                    }
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return resultData;
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取手机厂商
     *
     * @return 手机厂商
     */
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }
}
