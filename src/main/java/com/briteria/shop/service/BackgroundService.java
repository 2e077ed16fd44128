/*
 * Keeps the app in the foreground by showing an ongoing notification while this started service
 * runs. Callers use the static helpers, which send an Intent with an integer TYPE extra to the
 * service through the application context. onStartCommand reads that extra and either posts the
 * notification through startForeground, removes it, or removes it and stops the service. The
 * isForeground flag, shared by the two private helpers, keeps a second notification from being
 * built while one is shown, and START_STICKY asks the system to recreate the service after it is
 * killed.
 */
package com.briteria.shop.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.briteria.shop.R;
import com.briteria.shop.business.main.MainActivity;
import com.evleren.common.app.TmApplication;
import com.evleren.common.log.Logu;

/**
 * 前台服务
 */
public class BackgroundService extends Service {

    private static final String TAG = BackgroundService.class.getSimpleName();
    public static final String ACTION_SERVICE = "com.sogou.teemo.homepad.settings.BackgroundService";

    public static final int TYPE_STARTFOREGROUND = 1;
    public static final int TYPE_STOPFOREGROUND = 2;
    public static final int TYPE_STOP = -100;

    public static final String TYPE_KEY = "TYPE";


    private boolean isForeground = false;

    /**
     * Builds an implicit Intent from the action string, with the package set to this app so that
     * it resolves only to this app's components.
     */
    public static Intent getService() {
        Intent mIntent = new Intent(BackgroundService.ACTION_SERVICE);
        mIntent.setPackage(TmApplication.getInstance().getPackageName());
        return mIntent;
    }

    public static void startForegroundService() {
        Intent mIntent = getService();
        mIntent.putExtra(TYPE_KEY, TYPE_STARTFOREGROUND);
        TmApplication.getInstance().startService(mIntent);
    }

    public static void stopForegroundService() {
        Intent mIntent = getService();
        mIntent.putExtra(TYPE_KEY, TYPE_STOPFOREGROUND);
        TmApplication.getInstance().startService(mIntent);
    }

    public BackgroundService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logu.d();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients reach this service through startService; binding is not offered.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            // A missing TYPE reads as 0, which matches no branch, so such a command does nothing.
            // A null intent, which a sticky restart can deliver, is also skipped.
            int type = intent.getIntExtra(TYPE_KEY, 0);
            if (type == TYPE_STARTFOREGROUND) {
                startForeground();
            } else if (type == TYPE_STOPFOREGROUND) {
                stopForeground();
            } else if (type == TYPE_STOP) {
                stopForeground();
                stopSelf();
            }
        }
        return START_STICKY;
    }

    private void startForeground() {
        Logu.i("isForeground:" + isForeground);
        // Repeated start requests are ignored until stopForeground clears the flag.
        if (!isForeground) {
            isForeground = true;

            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.drawable.icon_shop);
            builder.setTicker(getString(R.string.app_name_shop));
            builder.setWhen(System.currentTimeMillis());
            builder.setContentTitle("店铺助手");
            builder.setContentText("请保持程序在后台运行");

            Intent mIntent = new Intent(this, MainActivity.class);
            // Tapping the notification opens MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mIntent, 0);
            builder.setContentIntent(pendingIntent);

            Notification mNotification = builder.build();

            int mNotificationId = 1;
            startForeground(mNotificationId, mNotification);
        }
    }

    private void stopForeground() {
        Logu.i("isForeground:" + isForeground);
        isForeground = false;
        // Passing true also removes the notification, not just the foreground state.
        stopForeground(true);
    }
}
