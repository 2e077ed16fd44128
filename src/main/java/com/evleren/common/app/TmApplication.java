/*
 * Application base that publishes itself as a static singleton and, at process start, sets up the
 * log tag, file log, crash handler, image loader and a global RxJava error handler. It also builds
 * the shared OkHttp client builder from timeout constants and an overridable interceptor list. It
 * supplies hooks such as the base URL, user id, crash and dot events, which subclasses can
 * override.
 */
package com.evleren.common.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.briteria.shop.dot.DotBean;
import com.evleren.common.http.ApiServieModule;
import com.evleren.common.http.interceptor.SignInterceptor;
import com.evleren.common.log.Logu;
import com.evleren.common.log.bean.TmLog;
import com.evleren.common.utils.ImageLoadUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class TmApplication extends Application {

    /**
     * Set in onCreate and null before that, so getInstance and getOkHttpBuild need the application
     * to have been created.
     */
    public static TmApplication instance;
    private static String BASE_URL = "http://203.0.113.10:58080/";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        init();
    }

    public static TmApplication getInstance() {
        return instance;
    }

    private void init() {
        // The tag is the text after the last dot of the package name, so a package ending in .shop
        // gives the log prefix "shop_".
        String tag = getPackageName().substring(getPackageName().lastIndexOf(".") + 1);
        Logu.i("tag:" + tag);
        Logu.LOG_TAG = tag + "_";
        initFileLog();
        TmLog.initCrashHandler(this);
        ImageLoadUtils.initImageLoader(this);
        // Errors that RxJava cannot deliver go to the log instead of the thread's
        // uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Logu.e("", "------------------------------", throwable);
            }
        });

        if (!isSelfProcess(this)) {
        }
    }

    public void initFileLog() {
        // A failure while setting up the file log is printed and ignored, so startup continues.
        try {
            Logu.initFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getBaseUrl() {
        return BASE_URL;
    }

    public String getUserId_2() {
        return null;
    }

    public void onCrashEvent() {
    }

    public void onCrashEvent(String errorMsg) {
    }

    public void dot(List<DotBean> list ){
    }

    public OkHttpClient.Builder getOkHttpBuild() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 超时设置
        builder.connectTimeout(ApiServieModule.CONNECT_TIME_OUT, TimeUnit.SECONDS)
                .readTimeout(ApiServieModule.READ_TIME_OUT, TimeUnit.SECONDS)
                .writeTimeout(ApiServieModule.WRITE_TIME_OUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false);
        // 拦截器设置
        List<? extends Interceptor> interceptors = getInstance().getHttpInterceptors();
        // Interceptors come from the singleton, so a subclass override of getHttpInterceptors
        // applies, and a null or empty list adds none.
        if (interceptors != null && !interceptors.isEmpty()) {
            for (Interceptor interceptor : interceptors) {
                builder.addInterceptor(interceptor);
            }
        }
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // With level NONE, this interceptor, added last, logs nothing.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(logInterceptor);
        // Returned unbuilt so that callers can add settings before build().
        return builder;
    }

    public boolean isSelfProcess(Context cxt) {
        boolean ret;
        int pid = android.os.Process.myPid();
        // The main process is named after the package. A secondary process such as pkg:remote, or
        // a null name, gives false.
        String pkgName = getProcessName(cxt, pid);
        Logu.i("pkgName:" + pkgName);
        if (getPackageName().equals(pkgName)) {
            ret = true;
        } else {
            ret = false;
            Logu.e("pkgName:" + pkgName);
        }

        return ret;
    }

    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        // Returns null when the process list is unavailable or has no entry for the pid.
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public List<? extends Interceptor> getHttpInterceptors() {
        // A fixed-size list holding one SignInterceptor instance.
        return Arrays.asList(
                SignInterceptor.newInstance()
        );
    }


    @Override
    public void onLowMemory() {
        // Flushes buffered log output before the system reclaims memory or ends the app.
        Logu.flush();
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        Logu.flush();
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
