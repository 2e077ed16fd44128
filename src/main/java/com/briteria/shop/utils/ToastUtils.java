/*
 * Shows toasts from any thread. show calls Toast directly when it already runs on the main looper,
 * and otherwise posts the call to a shared main-thread handler. The application context is used
 * where available, so a pending post does not hold the caller's activity.
 */
package com.briteria.shop.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示工具：可在任意线程调用，Toast总是在主线程显示
 */
public class ToastUtils {

    /**
     * Bound to the main looper at class load, so it can be created and posted to from any thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void showShort(Context context, String msg) {
        show(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String msg) {
        show(context, msg, Toast.LENGTH_LONG);
    }

    /**
     * A null context or an empty message shows nothing.
     */
    private static void show(Context context, final String msg, final int duration) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Context app = context.getApplicationContext();
        // Falls back to the given context when it has no application context.
        final Context ctx = app != null ? app : context;
        // A background thread without a looper gets null here, so its toast is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, duration).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, msg, duration).show();
                }
            });
        }
    }
}
