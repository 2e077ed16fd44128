/*
 * Becomes the process-wide default handler for uncaught exceptions. On a crash it writes the
 * thread name, the collected device info and the exception through TmLog.crash. It then notifies
 * TmApplication and passes the exception to the previous handler, so that handler's usual handling
 * still happens. Device info is gathered into an ordered map by collectDeviceInfo, which is
 * separate from init, so it must be called for crash reports to carry that info. The map is
 * guarded by its own lock.
 */
package com.evleren.common.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.evleren.common.app.TmApplication;
import com.evleren.common.log.bean.TmLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 崩溃处理：把设备信息和异常堆栈立即写入日志文件，再交给之前的默认处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler instance;

    /**
     * Handler to chain to; stays null when none was set before init.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    /**
     * Version and Build fields, in the order they were collected.
     */
    private final Map<String, String> infos = new LinkedHashMap<>();

    private CrashHandler() {
    }

    public synchronized static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // Calling init twice must not make this handler its own predecessor.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 收集版本信息和android.os.Build的公开静态字段
     */
    public void collectDeviceInfo(Context context) {
        // Locks infos, so a crash-time read never sees a half-filled map.
        synchronized (infos) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi != null) {
                    // A null versionName is stored as the text "null".
                    infos.put("versionName", String.valueOf(pi.versionName));
                    infos.put("versionCode", String.valueOf(pi.versionCode));
                }
            } catch (Exception e) {
                Log.e(TAG, "collect package info failed", e);
            }
            // getDeclaredFields also returns private and instance fields; the check below drops
            // them.
            for (Field field : Build.class.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Only public static fields can be read with get(null) below.
                if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers)) {
                    continue;
                }
                try {
                    Object value = field.get(null);
                    // Array fields are shown by their elements rather than by array identity.
                    // Collecting twice overwrites the same keys, keeping the first insertion
                    // order.
                    infos.put(field.getName(), value instanceof Object[]
                            ? Arrays.toString((Object[]) value) : String.valueOf(value));
                } catch (Exception e) {
                    Log.e(TAG, "collect " + field.getName() + " failed", e);
                }
            }
        }
    }

    public void printDeviceInfo() {
        Logu.i(TAG, getDeviceInfo());
    }

    /**
     * One key=value line per entry, in insertion order.
     */
    private String getDeviceInfo() {
        StringBuilder sb = new StringBuilder();
        synchronized (infos) {
            for (Map.Entry<String, String> entry : infos.entrySet()) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("\n");
            }
        }
        return sb.toString();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Catches Throwable so that a failure while reporting still lets the exception reach the
        // chained handler.
        try {
            String info = "crash in thread " + thread.getName() + "\n" + getDeviceInfo();
            TmLog.crash(info, ex);
            TmApplication app = TmApplication.getInstance();
            // The application instance can be null when the crash comes before it exists.
            if (app != null) {
                app.onCrashEvent(Log.getStackTraceString(ex));
            }
        } catch (Throwable e) {
            Log.e(TAG, "handle crash failed", e);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // What the JVM does when there is no default handler.
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            ex.printStackTrace(System.err);
        }
    }
}
