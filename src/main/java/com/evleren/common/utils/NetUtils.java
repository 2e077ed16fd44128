/*
 * Reports the device's connectivity from the application's ConnectivityManager.
 * getActiveNetworkInfo yields null when the application instance or the service is missing, and
 * both public checks treat that null as not connected. GetNetworkType maps a connected network to
 * NetType, counting ethernet as WIFI and any other type as UNKNOWN; each NetType carries a
 * lowercase description string.
 */
package com.evleren.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evleren.common.app.TmApplication;

/**
 * 网络状态工具，读取TmApplication的ConnectivityManager
 */
public class NetUtils {

    public enum NetType {
        WIFI("wifi"),
        MOBILE("mobile"),
        NONE("none"),
        UNKNOWN("unknown");

        private final String desc;

        NetType(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }
    }

    private static NetworkInfo getActiveNetworkInfo() {
        TmApplication app = TmApplication.getInstance();
        // If this runs before the application instance exists, no network can be read, so callers
        // see no connection.
        if (app == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // A network that is present but not yet connected also counts as false.
        return info != null && info.isConnected();
    }

    /**
     * NONE when there is no connected network.
     */
    public static NetType GetNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return NetType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetType.MOBILE;
            default:
                return NetType.UNKNOWN;
        }
    }
}
