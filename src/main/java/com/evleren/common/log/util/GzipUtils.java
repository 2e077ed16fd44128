/*
 * Collects the files that pass the filter from each listed directory and writes them into a tar
 * archive at targzipFilePath. It then gzips that archive into targzipFilePath + ".gz", so both
 * files are left on disk. It returns true only when both steps finish; it returns false when no
 * file matched or when an IO error is caught and logged through Logu.
 */
package com.evleren.common.log.util;

import com.evleren.common.log.Logu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarOutputStream;

/**
 * 文件压缩
 */
public class GzipUtils {

    public static boolean compressedGzip(List<String> listPath, String targzipFilePath, FilenameFilter filter) {
        List<File> listFiles = new ArrayList<File>();
        int length = 0;
        for (String strPath : listPath) {
            File dirFile = new File(strPath);
            File[] files = dirFile.listFiles(filter);
            listFiles.addAll(Arrays.asList(files));
            length += files.length;
        }
        // When no file matches in any directory, nothing is written and the method returns false.
        if (length <= 0) {
            Logu.e("GzipUtils", "length:" + length);
            return false;
        }
        byte[] buf = new byte[1024];
        try {
            FileOutputStream fout = new FileOutputStream(targzipFilePath);
            TarOutputStream tout = new TarOutputStream(fout);
            for (int i = 0; i < length; i++) {
                File f = listFiles.get(i);
                String filename = f.getAbsolutePath();
                FileInputStream fin = new FileInputStream(filename);
                TarEntry tarEn = new TarEntry(f);
                // Each entry keeps only its parent directory name and file name, so /x/logs/a.log
                // is stored as "logs/a.log".
                String name = f.getParentFile().getName() + "/" + f.getName();
                tarEn.setName(name);
                tout.putNextEntry(tarEn);
                int num = 0;
                // Each file is copied in chunks of up to 1024 bytes using the shared buffer.
                while ((num = fin.read(buf, 0, 1024)) != -1) {
                    tout.write(buf, 0, num);
                }
                tout.closeEntry();
                fin.close();
            }
            // The tar stream has to be closed, which writes its end-of-archive records, before the
            // file is read back for compression.
            tout.close();
            fout.close();

            FileOutputStream gzFile = new FileOutputStream(targzipFilePath + ".gz");
            GZIPOutputStream gzout = new GZIPOutputStream(gzFile);
            // The finished tar is read back and streamed through GZIPOutputStream; closing gzout
            // writes the gzip trailer.
            FileInputStream tarin = new FileInputStream(targzipFilePath);
            int len;
            while ((len = tarin.read(buf)) != -1) {
                gzout.write(buf, 0, len);
            }
            gzout.close();
            gzFile.close();
            tarin.close();

            return true;
        } catch (FileNotFoundException e) {
            Logu.e("GzipUtils", e.getMessage(), e);
        } catch (IOException e) {
            // IO failures are logged and lead to a false return, and any partly written tar or .gz
            // file stays at the target path.
            Logu.e("GzipUtils", e.getMessage(), e);
            try {
                if (e.getMessage().contains("ENOSPC")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).start();
                }
            } catch (Exception ex) {
                Logu.e("GzipUtils", ex.getMessage(), ex);
            }
        }
        return false;
    }
}
