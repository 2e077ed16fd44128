/*
 * Keeps weak references to each activity created after onCreate, tracks the resumed one, and kills
 * the process once the last tracked activity is destroyed. Lifecycle callbacks add an entry on
 * create, drop it on destroy, and then check whether the list is empty. finishAllActivity finishes
 * the live entries and clears the list, so the next destroy callback finds the list empty and runs
 * onExit and killProcess.
 */
package com.evleren.common.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evleren.common.log.Logu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TmActApplication extends TmApplication {

    private WeakReference<Activity> curActivity = null;
    private ArrayList<WeakReference<Activity>> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Logu.d( " activity=" + activity);
                // Scans the whole list for this instance so that a repeated create callback for
                // the same object is not added twice. Cleared references are skipped but left in
                // the list.
                boolean isContain = false;
                for (WeakReference<Activity> it : activityList) {
                    if (it.get() != null) {
                        if (it.get() == activity) {
                            isContain = true;
                        }
                    }
                }
                if (!isContain) {
                    activityList.add(new WeakReference<>(activity));
                    Logu.d( " add activitySize=" + activityList.size());
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Holds the resumed activity only until its pause, when it is reset to null.
                curActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                curActivity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Logu.d("onActivityDestroyed activity=" + activity);
                // Walks backwards so that removing an element does not shift the indices still to
                // be visited.
                for (int i = activityList.size(); i > 0; i--) {
                    WeakReference<Activity> activityWef = activityList.get(i - 1);
                    if (activityWef.get() == activity) {
                        activityList.remove(activityWef);
                        Logu.d("onActivityDestroyed remove activitySize=" + activityList.size());
                    }
                }
                // a screen destroyed to be recreated (rotation) leaves the list empty for a moment
                if (!activity.isChangingConfigurations()) {
                    exitOrNot();
                }
            }
        });
    }

    public void finishAllActivity() {
        for (WeakReference<Activity> it : activityList) {
            if (it.get() != null) {
                it.get().finish();
            }
        }

        activityList.clear();
    }

    /**
     * A hook run just before the process is killed, which subclasses can override.
     */
    public void onExit() {
        Logu.e("onExit.....");
    }

    private void exitOrNot() {
        // Entries whose activity has been collected still count here, so they keep the process
        // alive.
        if (activityList.size() <= 0) {
            // 退出应用退出
            onExit();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
