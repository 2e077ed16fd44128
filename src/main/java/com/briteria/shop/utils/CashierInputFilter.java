/*
 * Restricts an amount field to a decimal with one point, at most two digits after it, and a value
 * no greater than Integer.MAX_VALUE. Returning "" or dest.subSequence(dstart, dend) rejects the
 * typed text, and returning that subsequence plus the source accepts it.
 */
package com.briteria.shop.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import com.evleren.common.log.Logu;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听输入框
 */
public class CashierInputFilter implements InputFilter {
    /**
     * The pattern checks only which characters are used: digits and points, in any number,
     * including none. How many points there are is enforced by the branches below.
     */
    Pattern mPattern = Pattern.compile("([0-9]|\\.)*");
    private static final int MAX_VALUE = Integer.MAX_VALUE;// 最大输入值
    private static final int POINTER_LENGTH = 2;// 小数点后的位数
    private static final String POINTER = ".";
    private static final String ZERO = "0";

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();
        Logu.d();
        if (TextUtils.isEmpty(sourceText))
            return "";
        Matcher matcher = mPattern.matcher(source);
        // 已经输入小数点的情况下，只能输入数字
        if (destText.contains(POINTER)) {
            if (!matcher.matches()) {
                return "";
            } else {
                if (POINTER.equals(source.toString())) { // 只能输入一个小数点
                    return "";
                }
            }

            // 验证小数点精度，保证小数点后只能输入两位
            int index = destText.indexOf(POINTER);
            // For example, with dest "1.23" the point is at index 1, so typing at the end gives
            // dend 4 and length 3, which is more than 2, so the digit is dropped.
            int length = dend - index;
            if (length > POINTER_LENGTH) {
                return dest.subSequence(dstart, dend);
            }
        } else {
            if (!matcher.matches()) {
                return "";
            } else {
                if (POINTER.equals(source.toString()) && TextUtils.isEmpty(destText)) { // 首位不能输入小数点
                    return "";
                } else if (!POINTER.equals(source.toString()) && ZERO.equals(destText)) {
                    return "";
                }
            }
        }

        // 验证输入金额的大小
        double sumText = Double.parseDouble(destText + sourceText);
        if (sumText > MAX_VALUE)
            return dest.subSequence(dstart, dend);
        return dest.subSequence(dstart, dend) + sourceText;
    }
}
