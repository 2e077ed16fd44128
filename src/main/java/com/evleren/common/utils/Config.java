/*
 * Holds app-wide settings as mutable public static strings: the server base address, app and OEM
 * identifiers, a business tag, view and button codes, per-page codes, and the path a downloaded
 * APK is written to. Any class can reassign these values at runtime.
 */
package com.evleren.common.utils;

import com.evleren.common.log.util.FileUtils;

public class Config {
    public static String BASE_URL = "http://app.example/";
    public static String APPID = "2010";
    public static String OEMID = "10";
    public static String BIZ = "pvrecord";
    public static String M_VIEW = "3";
    public static String M_BTN = "4";
    public static String P_PAGE_HOME = "7";
    public static String P_PAGE_Query = "8";

    public static String P_PAGE_OrderList = "13";
    public static String P_PAGE_OrderInfo = "15";

    public static String P_PAGE_Shop = "16";
    public static String P_PAGE_Scan = "17";
    public static String P_PAGE_Sell = "18";
    public static String P_PAGE_GoodsAdd = "19";
    public static String P_PAGE_GoodsInfo = "20";

    public static String P_PAGE_BarCode = "21";
    public static String P_PAGE_Login = "22";
    public static String P_PAGE_Register = "23";

    public static String P_PAGE_UsrUpdate = "24";

    /**
     * Computed once, when Config is first loaded, from the value FileUtils.getAppPath() returns at
     * that moment.
     */
    public static String DOWNLOAD_APK_PATH = FileUtils.getAppPath() + "download.apk";
}
