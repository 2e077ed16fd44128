/*
 * Holds four device identifiers and picks one stable ID from them. getSpeechImei uses the first
 * non-empty value, in this order: Android ID, IMEI, MAC (skipping the placeholder address), IMSI.
 * If all four are empty, it generates a random 16-character hex ID and stores it in
 * SharedPreferences, so later calls return the same value.
 */
package com.evleren.common.log.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class IMEMark {

    final String tag = "IMEMark";
    /**
     * This is the fixed address Android reports when the real MAC is withheld, so it is treated as
     * absent.
     */
    final String DEPRECATED_MAC_ADDRESS = "02:00:00:00:00:00";
    private final String SPEECH_UNIQUE_ID = "SPEECH_UNIQUE_ID";
    public final String imeAndroidId;
    public final String imeImei;

    public final String imeMacAddress;
    public final String imeImsi;

    public IMEMark(String imeAndroidId, String imeImei, String imeMacAddress, String imeImsi) {
        this.imeAndroidId = imeAndroidId;
        this.imeImei = imeImei;
        this.imeMacAddress = imeMacAddress;
        this.imeImsi = imeImsi;
    }

    public String getSpeechImei(Context context) {
        String backupId;
        if (!TextUtils.isEmpty(imeAndroidId)) {
            backupId = imeAndroidId;
        } else if (!TextUtils.isEmpty(imeImei)) {
            backupId = imeImei;
        } else if (!TextUtils.isEmpty(imeMacAddress) && !TextUtils.equals(imeMacAddress, DEPRECATED_MAC_ADDRESS)) {
            backupId = imeMacAddress;
        } else if (!TextUtils.isEmpty(imeImsi)) {
            backupId = imeImsi;
        } else {
            // Mode 0 is private mode. The same key serves as both the preferences file name and
            // the entry name.
            SharedPreferences sp = context.getSharedPreferences(SPEECH_UNIQUE_ID, 0);
            backupId = sp.getString(SPEECH_UNIQUE_ID, "");
            if (TextUtils.isEmpty(backupId)) {
                backupId = randomUUID();
                // Storing the ID with apply() lets later calls, and later app runs, reuse it
                // instead of making a new one.
                sp.edit().putString(SPEECH_UNIQUE_ID, backupId).apply();
            }
        }
        return backupId;
    }

    private static String randomUUID() {
        long time = System.currentTimeMillis();
        Random random = new Random();
        // nextInt(899) returns 0 to 898, so mid is a three-digit number from 100 to 998. For
        // example, time 123456789 and mid 523 give the seed "123456789523".
        int mid = 100 + random.nextInt(899);
        String str = time + "" + mid;
        String res = md5(str);
        //只取前16位
        if (res.length() > 16) {
            res = res.substring(0, 16);
        }
        return res;
    }

    private static String md5(String s) {
        String res = "";
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF treats the byte as unsigned, and padding keeps two digits per
                // byte, so 0x0A becomes "0a" rather than "a".
                String h = Integer.toHexString(aMessageDigest & 0xFF);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            res = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return res;

    }

    @Override
    public String toString() {
        return "IMEMark{" + "imeAndroidId='" + imeAndroidId + '\'' + ", imeImei='" + imeImei + '\'' + ", imeMacAddress='" + imeMacAddress + '\'' + ", imeImsi='" + imeImsi + '\'' + '}';
    }
}
