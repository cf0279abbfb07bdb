/*
 * Unpacks a zip archive into a directory on a new background thread, telling a listener when it
 * starts, after each entry and when it ends; getInstance hands out one shared instance. Every
 * listener callback runs on that worker thread, not on the caller's.
 */
package com.torbelor.donghang.park.utils.archiver;

import com.torbelor.donghang.park.listener.ArchiverListener;
import com.torbelor.donghang.park.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ArchiverManager {
    private static final ArchiverManager instance = new ArchiverManager();

    public static ArchiverManager getInstance() {
        return instance;
    }

    /**
     * 后台解压 zip 到 dir，按条目回调进度
     */
    public void doUnArchiver(final String zip, final String dir, String password, final ArchiverListener listener) {
        new Thread(() -> {
            listener.onStartArchiver();
            try (ZipFile zipFile = new ZipFile(zip)) {
                // The total is the entry count read once before the loop, so a complete run over
                // three entries reports 1/3, 2/3 and then 3/3.
                int all = zipFile.size();
                int done = 0;
                for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = entries.nextElement();
                    String path = new File(dir, entry.getName()).getPath();
                    if (entry.isDirectory()) {
                        FileUtil.makeDir(path);
                    } else {
                        FileUtil.writeFile(zipFile.getInputStream(entry), path, null);
                    }
                    listener.onProgressArchiver(++done, all);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            listener.onEndArchiver();
        }).start();
    }
}
