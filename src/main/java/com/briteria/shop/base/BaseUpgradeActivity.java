/*
 * Runs the app update flow on top of the base activity. checkUpgrade asks UpdateService for
 * version info, and the answer returns as an AppUpgrade event on the main thread. That event ends
 * in one of three outcomes: no update, an optional update with cancel and OK, or a forced update
 * with one button. Confirming looks up a saved download task for that version on a worker thread,
 * or makes a new one. It then shows a progress dialog and starts the download on the UI thread.
 * Each later DownlaodTask event redraws the same dialog, and a finished task starts the install.
 */
package com.briteria.shop.base;

import android.app.Dialog;
import android.text.TextUtils;

import com.briteria.shop.bean.AppUpgrade;
import com.briteria.shop.bean.DownlaodTask;
import com.briteria.shop.room.DownlaodTaskDao;
import com.briteria.shop.room.MyDataBase;
import com.briteria.shop.service.UpdateService;
import com.briteria.shop.views.DialogListener;
import com.briteria.shop.views.DownloadDialog;
import com.briteria.shop.views.MyDialog;
import com.evleren.common.log.Logu;
import com.evleren.common.utils.AppUtils;
import com.evleren.common.utils.Config;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseUpgradeActivity extends BaseActivity {

    /**
     * Kept as fields so onDestroy can dismiss them if they are still showing.
     */
    private MyDialog mUpdateDialog = null;

    private DownloadDialog mDownloadDialog = null;

    /**
     * Registration happens only here, so an override of initEvents must call super, or no update
     * or progress events arrive.
     */
    @Override
    public void initEvents() {
        //注册事件
        EventBus.getDefault().register(this);
    }

    public void checkUpgrade()
    {
        //查询版本信息
        UpdateService.checkVersion();
    }

    @Override
    protected void onDestroy() {
        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
        if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
            mDownloadDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Fetched through the database singleton on each call; gotoDownApp calls it only on its worker
     * thread.
     */
    private DownlaodTaskDao downlaodTaskDao() {
        return MyDataBase.Companion.getInstance(this).downlaodTaskDao();
    }


    /**
     * MAIN mode delivers the event on the UI thread, so dialogs can be built here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppUpdate(final AppUpgrade appUpdate) {
        Logu.d("" + appUpdate);
        if (appUpdate == null) {
            Logu.e("appudate bean is null");
            return;
        }

        // "0" means no update, so any package left at the download path is deleted. Any other
        // value, null included, goes on to the dialog.
        if ("0".equals(appUpdate.getUpdate())) {
            //不需要更新了
            AppUtils.deleteDirOrFile(Config.DOWNLOAD_APK_PATH);
            Logu.d("don't need update");
            return;
        }
        // Only the exact string "1" forces the update; null or any other value gives the optional
        // dialog.
        if (!"1".equals(appUpdate.getForce())) {
            //非强制更新
            mUpdateDialog = new MyDialog(this, "更新", "", "取消");
            //取消点击
            mUpdateDialog.setCancelOnClick(new DialogListener() {
                @Override
                public void onClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            //确定点击
            mUpdateDialog.setOkOnClick(new DialogListener() {
                @Override
                public void onClick(Dialog dialog) {
                    gotoDownApp(appUpdate);
                    dialog.dismiss();
                }
            });
        } else {
            //强制更新
            mUpdateDialog = new MyDialog(this, "", "更新", "");

            //居中按钮
            mUpdateDialog.setCenterOnClick(new DialogListener() {
                @Override
                public void onClick(Dialog dialog) {
                    gotoDownApp(appUpdate);
                    dialog.dismiss();
                }
            });
        }

        //以下是公用部分
        mUpdateDialog.setTitle("应用更新");
        // Each '#' in the description becomes a line break, so "Fix A#Fix B" shows two lines.
        mUpdateDialog.setContent(appUpdate.getDesc().replace("#", "\n"));
        // Back and outside taps cannot close it, so a forced update can only be left through its
        // single button.
        mUpdateDialog.setCancelable(false);
        mUpdateDialog.show();
    }

    private void gotoDownApp(final AppUpgrade appUpdate) {
        //1、查询该版本对应的下载任务是否在，若在则继续下载
        new Thread() { //这里单独开辟一个线程，不在主线程中进行操作
            @Override
            public void run() {
                // The lookup below needs a version key; a blank version falls back to this fixed
                // one.
                if (TextUtils.isEmpty(appUpdate.getVersion())) {
                    appUpdate.setVersion("v1.0.0.0");
                }
                DownlaodTask task = downlaodTaskDao().getDownloadTaskByVersion(appUpdate.getVersion());
                if (task == null) {
                    //如果没有，则删除之前下载的文件，新建下载任务
                    AppUtils.deleteDirOrFile(Config.DOWNLOAD_APK_PATH);
                    task = new DownlaodTask(appUpdate.getVersion(), appUpdate.getUrl(), Config.DOWNLOAD_APK_PATH, 0,
                            0.0F, 0, 0);
                }
                //这里需要切换回主线程才能去做下载更新
                final DownlaodTask _task = task;
                // The dialog and the download start on the UI thread, where the views were
                // created.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createDownloadDialog(_task);
                        UpdateService.downlaodApp(_task);
                    }
                });
            }
        }.start();
    }

    private void createDownloadDialog(DownlaodTask updateTask) {
        Logu.d("" + updateTask);
        // Built only once and then reused, so every progress event updates the same dialog.
        if (mDownloadDialog == null) {
            mDownloadDialog = new DownloadDialog(this);
            mDownloadDialog.setProgress(0);
            //标题
            mDownloadDialog.setTitle("正在下载");
            //内容
            mDownloadDialog.setContent("请稍后...");
            //进度值
            mDownloadDialog.setProgressValue("");
            mDownloadDialog.setCancelable(false);
        }
        //先设置当前的进度 和 下载大小说明
        mDownloadDialog.setProgress((int) updateTask.getProcess());
        // Shows downloaded and total size as two formatted sizes joined by "/".
        mDownloadDialog.setProgressValue(AppUtils.calcFileSize(updateTask.getSoFarBytes()) + "/" + AppUtils.calcFileSize(updateTask.getTotalBytes()));
        // A finished task starts the install and closes the dialog; a failed one keeps the dialog
        // open with a retry message.
        if (updateTask.getStatus() == DownlaodTask.Companion.getSTATUS_DOWNLOADED()) {
            //走到这里就已经下载完毕了，需要走安装流程了
            UpdateService.installApp(updateTask);
            mDownloadDialog.dismiss();
        } else if (updateTask.getStatus() == DownlaodTask.Companion.getSTATUS_DOWNLOAD_FAILED()) {
            mDownloadDialog.setContent("下载失败，请稍后再试");
            mDownloadDialog.setBtnText("稍后再试");
            mDownloadDialog.show();
        } else {
            mDownloadDialog.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownLoad(DownlaodTask updateTask) {
        // Every progress event comes back through here, so completion and failure are detected on
        // each update.
        createDownloadDialog(updateTask);
    }

}
