package com.evleren.common.log.util;

import android.os.Environment;
import android.os.StatFs;

import com.evleren.common.app.TmApplication;

import java.io.File;

/**
 * The app's folder on external storage, and the state of that storage.
 */
public class FileUtils {

    /**
     * Folder name used while the application object does not exist yet.
     */
    private static final String DEFAULT_DIR_NAME = "briteria_shop";

    /**
     * 应用文件目录：外部存储/包名/，以分隔符结尾，不存在时创建
     */
    public static String getAppPath() {
        TmApplication app = TmApplication.getInstance();
        String dirName = app != null ? app.getPackageName() : DEFAULT_DIR_NAME;
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + dirName + File.separator;
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    public static boolean isSdExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 外部存储可用空间，单位字节
     */
    public static long getSDAvailableSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }
}
