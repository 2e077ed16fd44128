/*
 * Runs app-update steps on request: asking the server for a newer version, starting an APK
 * download and launching the system installer. Each static helper wraps one step as an explicit
 * Intent to this service, carrying a TYPE extra and, for download and install, a serializable
 * DownlaodTask under the key "bean". onStartCommand reads these back and dispatches to the
 * matching goto method on the main thread. The version result is not returned to a caller; it is
 * posted as an AppUpgrade event on the default EventBus, and downloads are handed to the
 * DownloadManager singleton.
 */
package com.briteria.shop.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.briteria.shop.bean.AppUpgrade;
import com.briteria.shop.bean.DownlaodTask;
import com.briteria.shop.http.HttpPresenter;
import com.briteria.shop.manager.DownloadManager;
import com.briteria.shop.utils.PhotoUtils;
import com.evleren.common.app.TmApplication;
import com.evleren.common.http.entity.HttpData;
import com.evleren.common.http.utils.subscribers.SubscriberListener;
import com.evleren.common.log.Logu;

import org.greenrobot.eventbus.EventBus;

/**
 * 升级后台服务
 */
public class UpdateService extends Service {
    public static final int TYPE_CHECK_VERSION = 1;
    public static final int TYPE_DOWNLOAD_APP = 2;
    public static final int TYPE_INSTALL_APP = 3;

    public static final String TYPE_KEY = "TYPE";

    public static Intent getService() {
        // The Intent names this class explicitly, so the package set on the next line only narrows
        // it further.
        Intent mIntent = new Intent(TmApplication.getInstance(), UpdateService.class);
        mIntent.setPackage(TmApplication.getInstance().getPackageName());
        return mIntent;
    }

    public static void checkVersion() {
        Intent mIntent = getService();
        mIntent.putExtra(TYPE_KEY, TYPE_CHECK_VERSION);
        TmApplication.getInstance().startService(mIntent);
    }

    public static void downlaodApp(DownlaodTask bean) {
        Intent mIntent = getService();
        mIntent.putExtra(TYPE_KEY, TYPE_DOWNLOAD_APP);
        mIntent.putExtra("bean", bean);
        TmApplication.getInstance().startService(mIntent);
    }

    public static void installApp(DownlaodTask bean) {
        Intent mIntent = getService();
        mIntent.putExtra(TYPE_KEY, TYPE_INSTALL_APP);
        mIntent.putExtra("bean", bean);
        TmApplication.getInstance().startService(mIntent);
    }


    public UpdateService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            // A missing TYPE reads as 0, which matches no branch. A null intent, which a sticky
            // restart can deliver, is skipped entirely.
            int type = intent.getIntExtra(TYPE_KEY, 0);
            Logu.i("type:" + type);
            if (type == TYPE_CHECK_VERSION) {
                gotoCheckVersion();
            } else if (type == TYPE_DOWNLOAD_APP) {
                // The "bean" key must match the one the static helpers use, or the cast receives
                // null.
                final DownlaodTask bean = (DownlaodTask) intent.getSerializableExtra("bean");
                gotoDownlaodApp(bean);
            } else if (type == TYPE_INSTALL_APP) {
                final DownlaodTask bean = (DownlaodTask) intent.getSerializableExtra("bean");
                gotoInstallApp(bean);
            }
        }
        return START_STICKY;
    }

    private void gotoCheckVersion() {
        // The callback runs asynchronously. Only code 0 counts as success, and its data goes to
        // every EventBus subscriber of AppUpgrade; any other code is only logged.
        HttpPresenter.getInstance().checkVersion(new SubscriberListener<HttpData<AppUpgrade>>() {
            @Override
            public void onNext(HttpData<AppUpgrade> appUpgradeHttpData) {
                super.onNext(appUpgradeHttpData);
                if (appUpgradeHttpData.getCode() == 0) {
                    AppUpgrade bean = appUpgradeHttpData.getData();
                    EventBus.getDefault().post(bean);
                } else {
                    Logu.e("" + appUpgradeHttpData);
                }
            }
        });
    }

    private void gotoDownlaodApp(DownlaodTask bean) {
        // A null task is logged and no download starts.
        if (bean == null) {
            Logu.e("AppUpgrade is null ");
        } else {
            DownloadManager.getInstance().startDownload(bean);
        }
    }

    /**
     * The task must not be null, because its path is read right away. FLAG_ACTIVITY_NEW_TASK is
     * needed because the activity is started from a Service context rather than from an Activity.
     */
    void gotoInstallApp(DownlaodTask task) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apk = PhotoUtils.getUri(TmApplication.getInstance(), task.getPath());
        // From Android N on, the installer that handles the view intent needs read permission
        // granted on the URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Logu.i("apk:" + apk);
        // The APK MIME type routes the intent to the system package installer.
        intent.setDataAndType(apk, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
