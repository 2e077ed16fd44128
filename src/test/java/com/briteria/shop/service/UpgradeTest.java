/*
 * Drives the update flow from MainActivity's version check to the install screen, with ShopServer
 * offering an apk of a chosen version. runUntil plays the system's part for started services. It
 * advances the main looper, creates each requested service once and delivers its commands. It also
 * keeps the foreground notification BackgroundService shows after each command. One test follows
 * an optional update through download and install; the other checks that an equal version deletes
 * an old apk and that a forced update cannot be dismissed.
 */
package com.briteria.shop.service;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.briteria.shop.R;
import com.briteria.shop.ShopTest;
import com.briteria.shop.bean.DownlaodTask;
import com.briteria.shop.business.main.MainActivity;
import com.briteria.shop.room.MyDataBase;
import com.briteria.shop.stub.ShopServer;
import com.briteria.shop.views.DownloadDialog;
import com.briteria.shop.views.MyDialog;
import com.evleren.common.log.util.FileUtils;
import com.evleren.common.utils.Config;
import com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import okio.Okio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

public class UpgradeTest extends ShopTest {
    /**
     * Service controllers keyed by class name, so each service is created once and later starts
     * reach the same instance.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    /** BackgroundService's foreground notification after each of its commands. */
    private final List<Notification> foreground = new ArrayList<>();

    @Before
    public void host() {
        // Config is loaded once per JVM while the host gives each test a new storage folder
        Config.DOWNLOAD_APK_PATH = FileUtils.getAppPath() + "download.apk";
        // Gives external storage 100000 blocks, with 50000 free and available, so the download
        // finds space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** Runs the started services as the host would (one instance each, one command per start), letting the clock run. */
    private void runUntil(String what, BooleanSupplier done) {
        waitFor(what, () -> {
            // Each poll runs 20 ms of main-thread time, so delayed work gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                // The intent is resolved through the manifest to the service's class name, which
                // is then loaded and created.
                String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
                ServiceController<?> service = services.computeIfAbsent(name, n -> {
                    try {
                        return Robolectric.buildService(Class.forName(n).asSubclass(Service.class)).create();
                    } catch (ClassNotFoundException e) {
                        throw new AssertionError(e);
                    }
                });
                // Each start becomes one command with start id 1.
                service.withIntent(intent).startCommand(0, 1);
                if (service.get() instanceof BackgroundService) {
                    foreground.add(shadowOf((Service) service.get()).getLastForegroundNotification());
                }
            }
            return done.getAsBoolean();
        });
    }

    @Test
    public void optionalUpdateDownloadsTheApkAndAsksToInstallIt() throws Exception {
        byte[] apk = new byte[300000];
        // A fixed seed gives the same apk bytes on every run.
        new Random(7).nextBytes(apk);
        // The "#" in the notes becomes a line break in the dialog, and the optional update shows a
        // cancel button.
        ShopServer.setApk(apk, "1.0.0.2", false, "faster#safer");
        // FileDownloader binds its download service: the host hands it the real one
        ServiceController<SeparateProcessService> downloader = Robolectric.buildService(SeparateProcessService.class).create();
        services.put(SeparateProcessService.class.getName(), downloader);
        // Binding the download service returns this instance's binder, so the download runs in
        // this process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SeparateProcessService.class),
                downloader.get().onBind(new Intent()));

        launch(MainActivity.class);
        runUntil("update dialog", () -> getLatestDialog() instanceof MyDialog);
        assertEquals("faster\nsafer", ((TextView) dialog().findViewById(R.id.tv_contentnt)).getText().toString());
        assertTrue(dialog().findViewById(R.id.btn_cancel).isShown());
        clickDialogText("更新");
        // The install intent is an ACTION_VIEW, so the wait ends only on it and not on other
        // started activities.
        runUntil("install screen", () -> shadowOf(app).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.briteria.shop.fileprovider", install.getData().getAuthority());
        // Reading the file provider's uri yields exactly the bytes served.
        assertArrayEquals(apk, Okio.buffer(Okio.source(app.getContentResolver().openInputStream(install.getData()))).readByteArray());
        // The download task row, looked up by version, records the download as finished with the
        // full size.
        DownlaodTask task = room(() -> MyDataBase.Companion.getInstance(app).downlaodTaskDao().getDownloadTaskByVersion("1.0.0.2"));
        assertEquals(DownlaodTask.Companion.getSTATUS_DOWNLOADED(), task.getStatus());
        assertEquals(apk.length, task.getTotalBytes());
        assertTrue(getLatestDialog() instanceof DownloadDialog && !getLatestDialog().isShowing());
        // a foreground notification while downloading, removed after
        assertEquals("店铺助手", foreground.get(0).extras.getString(Notification.EXTRA_TITLE));
        // There are two commands: the first shows the notification, and the second leaves none.
        assertNull(foreground.get(1));
    }

    @Test
    public void noUpdateDeletesTheOldApkAndForcedUpdateHasOneButton() throws Exception {
        File old = new File(Config.DOWNLOAD_APK_PATH);
        Files.write(old.toPath(), new byte[] {1});
        ShopServer.setApk(new byte[10], "1.0.0.1", true, "same");
        MainActivity main = launch(MainActivity.class);
        runUntil("version check", () -> ShopServer.lastRequest("system/checkversion.do") != null && !old.exists());
        assertFalse(getLatestDialog() instanceof MyDialog);

        // A higher version with the forced flag set.
        ShopServer.setApk(new byte[10], "1.0.0.10", true, "must");
        main.checkUpgrade();
        runUntil("update dialog", () -> getLatestDialog() instanceof MyDialog);
        MyDialog ask = (MyDialog) dialog();
        // Neither the cancel nor the ok button shows, and pressing back does not close the dialog.
        assertFalse(ask.findViewById(R.id.btn_cancel).isShown() || ask.findViewById(R.id.btn_ok).isShown());
        ask.onBackPressed();
        assertTrue(ask.isShowing());
        clickDialogText("更新");
        waitFor("download", () -> getLatestDialog() instanceof DownloadDialog);
        // Updating shows the download dialog and starts UpdateService with the download type.
        assertEquals(UpdateService.TYPE_DOWNLOAD_APP, shadowOf(app).getNextStartedService().getIntExtra("TYPE", 0));
    }
}
