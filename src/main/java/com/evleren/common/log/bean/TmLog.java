/*
 * Provides a static logging front end. The level methods and crash all call log(), which drops any
 * entry whose level is below logLevel. It builds a line from the caller's file, line number and
 * method name, read from the current thread's stack, then adds the message and any throwable's
 * stack trace. The line goes to the LogServiceManager that initFile stores. Until initFile runs,
 * logger is null, so each entry is built and then thrown away. initCrashHandler sets up
 * CrashHandler on its own, and flush passes through to the logger when there is one.
 */
package com.evleren.common.log.bean;

import android.app.Application;
import android.util.Log;

import com.evleren.common.log.CrashHandler;
import com.evleren.common.log.LogServiceManager;

public class TmLog {

    private static LogServiceManager logger;

    public static final String LOG_PRE = "TP_";

    public static boolean isShowLog = false;
    public static int logLevel = 0;

    public static final int Log_Level_verbose = 0;
    public static final int Log_Level_debug = 1;
    public static final int Log_Level_info = 2;
    public static final int Log_Level_warn = 3;
    public static final int Log_Level_error = 4;
    public static final int Log_Level_crash = 10;

    public static String LOG_TAG = "";

    /**
     * Position in the current thread's stack array that log() reads to name the call site. It only
     * matches the caller when the number of frames between getStackTrace and the caller stays the
     * same, so adding another wrapper layer around log() changes which frame gets reported.
     */
    public static int index = 5;

    public static void v(String info) {
        log(Log_Level_verbose, "", info, null, index);
    }

    public static void v(String tag, String info) {
        log(Log_Level_verbose, tag, info, null, index);
    }

    public static void v(String tag, String info, Throwable tr) {
        log(Log_Level_verbose, tag, info, tr, index);
    }

    public static void d(String info) {
        log(Log_Level_debug, "", info, null, index);
    }

    public static void d(String tag, String info) {
        log(Log_Level_debug, tag, info, null, index);
    }

    public static void d(String tag, String info, Throwable tr) {
        log(Log_Level_debug, tag, info, tr, index);
    }

    public static void i(String info) {
        log(Log_Level_info, "", info, null, index);
    }

    public static void i(String tag, String info) {
        log(Log_Level_info, tag, info, null, index);
    }

    public static void i(String tag, String info, Throwable tr) {
        log(Log_Level_info, tag, info, tr, index);
    }

    public static void w(String info) {
        log(Log_Level_warn, "", info, null, index);
    }

    public static void w(String tag, String info) {
        log(Log_Level_warn, tag, info, null, index);
    }

    public static void w(String tag, String info, Throwable tr) {
        log(Log_Level_warn, tag, info, tr, index);
    }

    public static void e(String info) {
        log(Log_Level_error, "", info, null, index);
    }

    public static void e(String tag, String info) {
        log(Log_Level_error, tag, info, null, index);
    }

    public static void e(String tag, String info, Throwable tr) {
        log(Log_Level_error, tag, info, tr, index);
    }

    public static void crash(String logInfo, Throwable ex) {
        log(Log_Level_crash, "", logInfo, ex, index);
    }

    /**
     * Callers that use log() directly pass their own stack index, because the frame depth differs
     * from the convenience methods' path.
     */
    public static void log(int type, String tagStr, Object obj, Throwable ex, int index) {
        // Levels are compared as numbers. With logLevel = 2, v (0) and d (1) are dropped while i,
        // w, e and crash (10) pass.
        if (type >= logLevel) {
            StringBuilder stringBuilder = new StringBuilder();
            try {
                StackTraceElement[] sts = Thread.currentThread().getStackTrace();
                String className = sts[index].getFileName();
                String methodName = sts[index].getMethodName();
                int lineNumber = sts[index].getLineNumber();
                String tag = tagStr;
                // An empty or null tag falls back to the caller's source file name.
                if (tag == null || tag.isEmpty()) {
                    tag = className;
                }
                String tagSend = LOG_PRE + LOG_TAG + tag;
                // The method name is capitalised, so a header reads like "[(Foo.java:42)#OnCreate]
                // ".
                methodName = methodName.substring(0, 1).toUpperCase() + methodName.substring(1);
                stringBuilder.append("[(").append(className).append(":").append(lineNumber).append(")#").append(methodName).append("] ");
            } catch (Exception e) {
                e.printStackTrace();
                String tagSend = LOG_PRE + LOG_TAG;
            }

            // A null object is logged as fixed text, so the entry is not lost.
            String msg = obj == null ? "Log with null Object" : obj.toString();
            if (msg != null) {
                stringBuilder.append(msg);
            }
            if (ex != null) {
                stringBuilder.append("\n").append(Log.getStackTraceString(ex));
            }
            String logStr = stringBuilder.toString();
            // Crash entries go to logger.crash and the five ordinary levels go to logu; any other
            // type value matches no case and is dropped.
            switch (type) {
                case Log_Level_crash:
                    if (logger != null) {
                        logger.crash(type, logStr);
                    }
                    break;
                case Log_Level_verbose:
                    if (logger != null) {
                        logger.logu(type, logStr);
                    }
                    break;
                case Log_Level_debug:
                    if (logger != null) {
                        logger.logu(type, logStr);
                    }
                    break;
                case Log_Level_info:
                    if (logger != null) {
                        logger.logu(type, logStr);
                    }
                    break;
                case Log_Level_warn:
                    if (logger != null) {
                        logger.logu(type, logStr);
                    }
                    break;
                case Log_Level_error:
                    if (logger != null) {
                        logger.logu(type, logStr);
                    }
                    break;
            }
        }
    }

    /**
     * The order matters: the handler is initialised first, then device info is collected, then it
     * is printed.
     */
    public static void initCrashHandler(Application app) {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(app.getApplicationContext());
        crashHandler.collectDeviceInfo(app.getApplicationContext());
        crashHandler.printDeviceInfo();
    }

    /**
     * Must be called before entries can reach the log service; until then log() discards
     * everything.
     */
    public static void initFile() {
        Log.i("TP_TmLog", "init");
        logger = LogServiceManager.getInstance();

    }

    public static void flush(){
        if (logger != null){
            logger.flushLog();
        }
    }
}
