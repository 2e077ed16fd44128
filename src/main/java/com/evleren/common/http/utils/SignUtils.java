/*
 * Builds the signed query string used by SignInterceptor and the common request headers. signUrl
 * adds a millisecond timestamp to the parameters. tosignUrl then sorts them and hashes the key
 * followed by the raw name=value pairs. It emits sign=<hash> followed by the URL-encoded pairs.
 */
package com.evleren.common.http.utils;

import android.text.TextUtils;

import com.briteria.shop.manager.UserManager;
import com.evleren.common.http.interceptor.SignInterceptor;
import com.evleren.common.log.Logu;
import com.evleren.common.utils.AppInfoUtils;
import com.evleren.common.utils.Config;
import com.evleren.common.utils.EncodeUtils;
import com.evleren.common.utils.NetUtils;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Request;

/**
 * 获取签名url
 *
 */
public class SignUtils {

    private static final String TAG = SignUtils.class.getSimpleName();

    /**
     * Name of the timestamp parameter; it is public and not final, so changing it changes both the
     * hashed string and the query.
     */
    public static String timeKey = "_expiretime";

    /**
     * Mutates the caller's map: the timestamp is put in, replacing a same-named entry, and sign is
     * removed. A non-empty url loses one trailing '/' and gains '?', while an empty url yields the
     * bare query. Any exception, such as a null value, is logged and gives an empty string.
     */
    public static String signUrl(String url, Map<String, String> params, boolean ispost) {
        String trueUrl = "";
        try {
            if (null == params) {
                params = new TreeMap<String, String>();
            }
            params.put(timeKey, String.valueOf(System.currentTimeMillis()));
            if (!TextUtils.isEmpty(url)) {
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                url = url + "?";
            }
            String sigUrl = tosignUrl(params, ispost);
            trueUrl = url + sigUrl;

        } catch (Exception e) {
            Logu.e(TAG, e.getMessage(), e);
        }
        return trueUrl;

    }

    public static String tosignUrl(Map<String, String> param, Boolean ispost) {
        String SiGCon = "";

        if (param.size() == 0) {
            return "";
        }

        String sign = SignInterceptor.SIG_KEY;
        // A caller-supplied sign entry is dropped, so the signature is not computed over an old
        // signature.
        param.remove(sign);
        Object[] keys = param.keySet().toArray();
        // Keys sort in String natural order by UTF-16 code unit, so uppercase names come before
        // "_expiretime" and lowercase ones after it.
        Arrays.sort(keys);

        String SigConlocal = SignInterceptor.KEY;
        String UrlConlocal = "";
        for (int i = 0; i < keys.length; i++) {
            String local = (String) keys[i];
            // The hash input uses raw values and the output uses URL-encoded ones; keys are never
            // encoded. E.g. for a map holding only a=1 and b=x y, KEY&a=1&b=x y is hashed and
            // sign=<hash>&a=1&b=x+y is emitted.
            String v = param.get(local).toString();
            SigConlocal += "&" + local + "=" + v;
            UrlConlocal += "&" + local + "=" + toURLEncoded(v);
        }
        SiGCon = sign + "=" + EncodeUtils.md5(SigConlocal) + UrlConlocal;

        Logu.i("sign:" + SiGCon);

        return SiGCon;
    }

    /**
     * 此处根据需求增加header信息
     */
    public static Request addHeaders(Request request) {
        // Free-text values are URL-encoded so that non-ASCII text, such as a user name, passes
        // OkHttp's header value check. userid is added twice, but the final header call replaces
        // every earlier userid value, leaving one.
        Request.Builder builder = request.newBuilder()
                .addHeader("charset", "utf-8")
                .addHeader("appid", Config.APPID)
                .addHeader("channel", AppInfoUtils.getChannle())
                .addHeader("did", AppInfoUtils.getDeviceId())
                .addHeader("mobile", toURLEncoded(AppInfoUtils.getDeviceBrand()))
                .addHeader("network", toURLEncoded(NetUtils.GetNetworkType().getDesc()))
                .addHeader("oemid", Config.OEMID)
                .addHeader("sysver", AppInfoUtils.getSystemVersion())
                .addHeader("token", UserManager.Companion.getInstance().getToken())
                .addHeader("version", AppInfoUtils.getVersionName() + "")
                .addHeader("ua", toURLEncoded(AppInfoUtils.getUserAgentString()))
                .addHeader("userid", UserManager.Companion.getInstance().getUserId())
                .addHeader("name", toURLEncoded(UserManager.Companion.getInstance().getUseName()))
                .header("userid", UserManager.Companion.getInstance().getUserId());

        // A latitude of 0 is taken as no location, so both coordinates are then left out;
        // longitude is never sent alone.
        if (UserManager.Companion.getInstance().getLatitude() !=0){
            builder.addHeader("latitude", UserManager.Companion.getInstance().getLatitude() + "")
                    .addHeader("longitude", UserManager.Companion.getInstance().getLongitude() + "");
        }

        if (!TextUtils.isEmpty(UserManager.Companion.getInstance().getAddress())){
            builder.addHeader("address", toURLEncoded(UserManager.Companion.getInstance().getAddress()));
        }

        return builder.build();
    }


    /**
     * Form-encodes as UTF-8, so a space becomes '+' and é becomes %C3%A9; null or empty input, or
     * an encoding error, returns an empty string.
     */
    public static String toURLEncoded(String paramString) {
        String retStr;
        if ((paramString == null) || (paramString.equals(""))) {
            Logu.d("toURLEncoded error:" + paramString);
            retStr = "";
        } else {
            try {
                retStr = URLEncoder.encode(new String(paramString.getBytes(), "UTF-8"), "UTF-8");
            } catch (Exception localException) {
                Logu.e("toURLEncoded error:" + localException.getMessage());
                retStr = "";
            }
        }
        return retStr;
    }

}
