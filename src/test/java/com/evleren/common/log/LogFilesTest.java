/*
 * Checks the app's file logging under Robolectric: a logged line and a crash report reach the
 * daily log file, and the crash still reaches the previously installed default handler. It also
 * checks that shareLog packs that file into a tar.gz, and that the rolling appender moves a file
 * to its dated name when the day changes.
 */
package com.evleren.common.log;

import android.os.Environment;

import com.briteria.shop.ShopTest;

import org.apache.tools.tar.TarInputStream;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LogFilesTest extends ShopTest {

    private static String read(File file) {
        try {
            // A missing file reads as empty, so a check on a file not yet written fails its
            // contains() instead of throwing.
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void linesAndCrashesLandInTheDailyFileAndAreShared() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(LogServiceManager.LOG_FILE_DIR, "log_com.briteria.shop.tm");
        // The nanoTime suffix makes the text unique, so a match cannot come from an earlier run's
        // content left in the same file.
        String line = "line " + System.nanoTime();
        Logu.i(line);
        waitFor("log line", () -> read(file).contains(line));

        // written before the handler returns, then handed on to the previous default handler
        List<Throwable> passedOn = new ArrayList<>();
        // Installed before init so that CrashHandler takes this lambda as the handler it passes
        // crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        CrashHandler.getInstance().init(app);
        IllegalStateException crash = new IllegalStateException("crash " + System.nanoTime());
        try {
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
        } finally {
            // Reset in finally so this lambda never stays the process-wide default for later
            // tests, even if the call throws.
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertTrue(read(file).contains(crash.getMessage()) && read(file).contains("versionName=1.0.0.1"));
        assertEquals(Collections.singletonList(crash), passedOn);

        File pack = LogServiceManager.getInstance().shareLog();
        assertEquals("tmlog_pack.tar.gz", pack.getName());
        try (TarInputStream tar = new TarInputStream(new GZIPInputStream(new FileInputStream(pack)))) {
            // Skips entries up to the log file's entry; getNextEntry gives null at the archive's
            // end, so a pack without that entry stops the test with a NullPointerException.
            while (!tar.getNextEntry().getName().equals("log/log_com.briteria.shop.tm")) {
            }
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            tar.copyEntryContents(packed);
            assertTrue(packed.toString("UTF-8").contains(crash.getMessage()));
        }
    }

    @Test
    public void aFileRollsOverToItsDatedNameWhenTheDayChanges() throws Exception {
        String name = Files.createTempDirectory("logs").resolve("x.tm").toString();
        // a file left by an earlier run moves aside under its own day, never over an existing file
        Files.write(new File(name + ".2020-05-01").toPath(), "older\n".getBytes());
        Files.write(new File(name).toPath(), "old\n".getBytes());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Noon of 2020-05-01 (43200000 ms is 12 hours), so the file's day, read in the same
        // default zone, is 2020-05-01.
        new File(name).setLastModified(day.parse("2020-05-01").getTime() + 43200000L);
        DailyRollingFileAppender appender = new DailyRollingFileAppender(name, "'.'yyyy-MM-dd");
        // 2020-05-01 is already taken by the older file, so the rolled file gets the _1 suffix.
        assertEquals("old\n", read(new File(name + ".2020-05-01_1")));

        // the day the appender sees changes between lines: the first day's lines move to its dated name
        appender.sdf.setTimeZone(TimeZone.getTimeZone("GMT-12:00"));
        day.setTimeZone(appender.sdf.getTimeZone());
        // Formatted in the appender's zone, so it names the same day the appender rolls the first
        // lines to.
        String firstDay = day.format(System.currentTimeMillis());
        appender.append("first day");
        appender.append("still the first day");
        // GMT-12 and GMT+14 are 26 hours apart, so at any real time the date here is later than in
        // the first zone, and the next line starts a new day.
        appender.sdf.setTimeZone(TimeZone.getTimeZone("GMT+14:00"));
        appender.append("next day");
        appender.close();
        assertEquals("first day\nstill the first day\n", read(new File(name + "." + firstDay)));
        assertEquals("next day\n", read(new File(name)));
    }
}
