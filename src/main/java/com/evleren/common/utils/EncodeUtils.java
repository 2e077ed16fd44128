/*
 * Computes an MD5 digest of a string's UTF-8 bytes and renders it as lowercase hex. md5 is the
 * public entry point and passes the algorithm name to the private encode.
 */
package com.evleren.common.utils;

import com.evleren.common.log.Logu;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class EncodeUtils {

    private static final String TAG = EncodeUtils.class.getSimpleName();

    public static String md5(String str) {
        return encode(str, "md5");
    }

    private static String encode(String str, String encType) {
        byte[] hash = null;
        try {
            MessageDigest md = MessageDigest.getInstance(encType);
            hash = md.digest(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            Logu.e(TAG, e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            Logu.e(TAG, e.getMessage(), e);
        }
        // Each byte becomes two hex characters, so MD5's 16 bytes give a 32-character string.
        StringBuilder sb = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // toHexString drops leading zeros, so byte 0x0a would print as "a". The extra zero
            // keeps it as "0a".
            if ((b & 0xff) < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b & 0xff));
        }
        return sb.toString();
    }
}
