/*
 * Runs one file download at a time through the FileDownloader library and mirrors its progress
 * into a DownlaodTask. startDownload builds or reuses the held task, starts it and raises the
 * foreground service. The inner listener updates the task's status, byte counts and percentage,
 * and postTask saves the task to the database and posts it on EventBus from a private handler
 * thread. When the download completes or fails, the held task is cleared and isWork decides
 * whether to unbind the download service and stop the foreground service.
 */
package com.briteria.shop.manager;

import android.os.Handler;
import android.os.HandlerThread;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.briteria.shop.bean.DownlaodTask;
import com.briteria.shop.room.MyDataBase;
import com.briteria.shop.service.BackgroundService;
import com.evleren.common.app.TmApplication;
import com.evleren.common.log.Logu;

import org.greenrobot.eventbus.EventBus;

public class DownloadManager {
    private static DownloadManager mInstance;
    /**
     * The one download in flight. Null means none, so the next startDownload builds a new one; the
     * listener callbacks also set or clear it.
     */
    private BaseDownloadTask mDownlaodUpgradeTask = null;

    /**
     * Handler on the dedicated thread started in the constructor; postTask work runs there in the
     * order it was posted.
     */
    private Handler mHandler;

    public static DownloadManager getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadManager();
            mInstance.init();

        }
        return mInstance;
    }

    private DownloadManager() {
        HandlerThread t = new HandlerThread("DownloadManager");
        t.start();
        mHandler = new Handler(t.getLooper());
    }

    private void init() {
    }

    private void postTask(final DownlaodTask updateTask){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The runnable reads the shared updateTask only when it runs, so it saves and
                // posts whatever the fields hold at that moment, including changes made after
                // posting.
                MyDataBase.Companion.getInstance(TmApplication.getInstance()).downlaodTaskDao().saveDownLoad(updateTask);//save the update task
                EventBus.getDefault().post(updateTask);
            }
        });
    }

    public synchronized void startDownload(DownlaodTask updateTask) {
        // A held task is reused, so a second call while one exists ignores the new updateTask's
        // url and path.
        if(mDownlaodUpgradeTask==null) {
            mDownlaodUpgradeTask = FileDownloader.getImpl().create(updateTask.getUrl())
                    .setPath(updateTask.getPath())
                    .setAutoRetryTimes(10)
                    .setTag("upgrade")
                    .setListener(new MyFileDownloadListener(updateTask));
        }

        // Starting only when not running keeps a repeated call from restarting an active download.
        if(!mDownlaodUpgradeTask.isRunning()) {
            mDownlaodUpgradeTask.start();
        }

        BackgroundService.startForegroundService();
        Logu.i("start");
    }

    public void stopUpgrade() {
        if(mDownlaodUpgradeTask != null){
            mDownlaodUpgradeTask.pause();
        }
        // Cleared even when nothing was held, so the next startDownload creates a fresh task.
        mDownlaodUpgradeTask = null;
    }

    public boolean isWork(){
        boolean isConn = FileDownloader.getImpl().isServiceConnected();
        boolean isIdle = false;
        if(isConn){//only check ,if service connected;
            isIdle = FileDownloadServiceProxy.getImpl().isIdle();
        }
        Logu.i("isConn:"+isConn+",isIdle:"+isIdle);
        boolean sucess = FileDownloader.getImpl().unBindServiceIfIdle();
        Logu.i("sucess:"+sucess);
        // The foreground service stops when the download service is not connected or has just been
        // unbound as idle.
        if(isConn == false || sucess == true){
            BackgroundService.stopForegroundService();
        }

        // unBindServiceIfIdle() is true only when it actually unbound, so its negation means work
        // remains while the service is connected.
        return isConn && !sucess;
    }

    private class MyFileDownloadListener extends FileDownloadListener {
        private DownlaodTask updateTask;

        MyFileDownloadListener(DownlaodTask updateTask){
            this.updateTask = updateTask;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logu.d("soFarBytes:"+soFarBytes+",totalBytes:"+totalBytes);
            // Percent is computed in float, so 512 of 2048 bytes gives 25.0 rather than an integer
            // zero. pending only updates the object; nothing is saved or posted until a later
            // callback.
            updateTask.setStatus(DownlaodTask.Companion.getSTATUS_DOWNLOAD_WAITING());
            updateTask.setSoFarBytes(soFarBytes);
            updateTask.setTotalBytes(totalBytes);
            updateTask.setProcess(soFarBytes * 100.0F / totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logu.d("soFarBytes:"+soFarBytes+",totalBytes:"+totalBytes);
            updateTask.setStatus(DownlaodTask.Companion.getSTATUS_DOWNLOADING());
            updateTask.setProcess(soFarBytes * 100.0F / totalBytes);
            updateTask.setSoFarBytes(soFarBytes);
            updateTask.setTotalBytes(totalBytes);
            mDownlaodUpgradeTask = task;
            postTask(updateTask);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            Logu.d(""+task);
            updateTask.setStatus(DownlaodTask.Companion.getSTATUS_DOWNLOADED());
            updateTask.setProcess(100);
            // Clearing the held task lets the next startDownload build a new one; isWork then may
            // stop the foreground service.
            mDownlaodUpgradeTask = null;
            postTask(updateTask);
            isWork();
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            Logu.d("soFarBytes:"+soFarBytes+",totalBytes:"+totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            Logu.d(""+e.getMessage());
            // Marks the task failed and drops the held task, then, like completed, saves and posts
            // before checking whether the service can stop.
            updateTask.setStatus(DownlaodTask.Companion.getSTATUS_DOWNLOAD_FAILED());
            task.pause();
            mDownlaodUpgradeTask = null;
            postTask(updateTask);
            isWork();
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            Logu.d(""+task);
            // A warning pauses and drops the task without saving or posting, so the stored status
            // stays at its last posted value.
            task.pause();
            mDownlaodUpgradeTask = null;
        }
    }

}
