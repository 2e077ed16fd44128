/*
 * Reads device identifiers from Android system services and returns an empty string when a service
 * or permission is unavailable. The phone-state getters check READ_PHONE_STATE before querying and
 * swallow any Throwable, so callers never see an exception from them. The MAC getter may also
 * return null, as its comment notes.
 */
package com.evleren.common.log.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;

public class DeviceUtil {

    /**
     * 获取AndroidID
     */
    public static String getAndroidId(@NonNull Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取DeviceId，需要READ_PHONE_STATE权限
     */
    public static String getDeviceId(@NonNull Context ctx) {
        //需要READ_PHONE_STATE权限
        String res = "";
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                // The permission is checked at runtime, so a denied permission yields "" instead
                // of a SecurityException from TelephonyManager.
                int permissionResult = PermissionChecker.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE);
                boolean hasPermission = (permissionResult == PackageManager.PERMISSION_GRANTED);
                if (hasPermission) {
                    // The platform may still return null here even when permission is granted.
                    res = telephonyManager.getDeviceId();
                }
            } catch (Throwable e) {
            }
        }

        return res;
    }

    /**
     * 通过wifi接口获取mac地址
     *
     * @return mac地址, 可能为null或空字串，需要注意
     */
    public static String getMacAddr(@NonNull Context ctx) {
        String macAddr = "";
        // The application context is used to look up the Wi-Fi service.
        WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null manager or connection info throws NullPointerException, which is caught here, and
        // the method then returns "".
        try {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddr = wifiInfo.getMacAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return macAddr;
    }

    /**
     * 获取IMSI，需要READ_PHONE_STATE权限
     */
    public static String getImsi(@NonNull Context ctx) {
        String res = "";
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            try {
                int permissionResult = PermissionChecker.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE);
                boolean hasPermission = (permissionResult == PackageManager.PERMISSION_GRANTED);
                if (hasPermission) {
                    // This is the same permission-guarded pattern as getDeviceId, but it reads the
                    // subscriber ID.
                    res = telephonyManager.getSubscriberId();
                }
            } catch (Throwable e) {
            }
        }

        return res;
    }
}
