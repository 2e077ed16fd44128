/*
 * Stateless top-level helpers that check whether external storage is mounted, validate mobile
 * numbers by regex, read display metrics, and build a barcode from the current time with a check
 * digit.
 */
package com.briteria.shop.utils

import android.content.Context
import android.os.Environment
import android.util.DisplayMetrics

import com.evleren.common.log.Logu

import java.util.regex.Pattern

fun hasSdcard(): Boolean {
    return android.os.Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED
}

/**
 * 判断是否是手机号
 */
fun isMobiPhoneNum(telNum: String): Boolean {
    // Accepts exactly 11 digits starting with 13, 15, 18 or 19: 13812345678 passes, while
    // 17812345678 and 1381234567 fail.
    val p = Pattern.compile("^((13[0-9])|(15[0-9])|(18[0-9])|(19[0-9]))\\d{8}$", Pattern.CASE_INSENSITIVE)
    val m = p.matcher(telNum)
    return m.matches()
}

fun getDisplayMetrics(context: Context): DisplayMetrics {
    val res = context.resources
    return res.displayMetrics
}

/**
 * 获取 当前时间 的 条形码 字符串
 */
fun createBarCode(): String {
    var prefix: String = "100";
    var currentTime = System.currentTimeMillis()
    // Whole seconds since the epoch follow the "100" prefix to form the digit string.
    currentTime = currentTime / 1000

    val str = String.format("%s%d", prefix, currentTime)
    // 奇数乘以3得出的数字之和+偶数部分的数字之和 = 计算得出的结果。
    // 10 - [计算结果/10的余数] = 计算结果，如果得出的是10，设置条形码最后一位为0，得出的是一位数，最后一位为该数，得出的是两位数，最后一位为0。
    var jishuSum = 0;
    var oushuSum = 0;
    // Digits at 0-based even indices add to oushuSum, which is later tripled; digits at odd
    // indices count once.
    for (index in 0..str.length - 1) {
        val s_index = String.format("%c", str[index])
        val num_index: Int = s_index.toInt()
        if ((index % 2) != 0) {
            jishuSum += num_index
        } else {
            oushuSum += num_index
        }
        Logu.i("a:" + num_index)
    }

    val countSum = oushuSum * 3 + jishuSum;
    // The outer modulo turns 10 into 0, so countSum 47 gives 3 and countSum 50 gives 0.
    var count10: Int = (10 - (countSum % 10)) % 10
    return String.format("%s%d", str, count10)

}
