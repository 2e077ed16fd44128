/*
 * Static helpers: the status bar height from the system dimension resource, recursive deletion of
 * a file or folder, and human-readable sizes in steps of 1024.
 */
package com.evleren.common.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * Small helpers for screens and files.
 */
public class AppUtils {

    /**
     * 状态栏高度，像素值；系统没有该资源时返回0
     */
    public static int getStatusBarHeight(Context context) {
        // Looked up by name in the "android" package; the id is 0 when no such resource exists.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Deletes a file, or a folder with everything inside it. A missing path is ignored.
     */
    public static void deleteDirOrFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteFile(new File(path));
    }

    /**
     * Depth-first: children are deleted before their folder, because a non-empty folder cannot be
     * deleted.
     */
    private static void deleteFile(File file) {
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null when the folder cannot be read; the folder delete is still
            // attempted.
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 文件大小显示，例如 512B、1.50MB
     */
    public static String calcFileSize(long size) {
        // Sizes below 1024, including negative ones, are printed as whole bytes.
        if (size < 1024) {
            return size + "B";
        }
        double kb = size / 1024.0;
        if (kb < 1024) {
            // Locale.US keeps a dot as the decimal separator. Example: 1536 gives 1.5 KB, shown as
            // "1.50KB", and 1572864 gives "1.50MB".
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024.0);
    }
}
