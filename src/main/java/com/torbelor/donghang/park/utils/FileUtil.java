/*
 * Path and file helpers built on java.io.File: name extraction, directory creation, stream-to-file
 * writing with progress, and recursive copy and delete. writeFile is the one write path: copyFile
 * and copyOrReplaceDir build on it, and it creates missing parent directories before writing.
 */
package com.torbelor.donghang.park.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * 地址中的文件名（含扩展名）
     */
    public static String getFileFullName(String path) {
        // With no slash the index is 0 and the whole string comes back; "dl/app.apk" gives
        // "app.apk".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 文件名（不含扩展名）
     */
    public static String getFileName(String path) {
        String name = getFileFullName(path);
        int dot = name.lastIndexOf('.');
        // The check dot > 0 keeps names that start with a dot as they are, so ".cfg" stays ".cfg"
        // while "app.apk" gives "app".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean makeDir(String path) {
        File dir = new File(path);
        // True when the directory already exists or all its missing levels were created.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean createDirector(String path) {
        return makeDir(path);
    }

    public static boolean isFileExist(String path) {
        return new File(path).exists();
    }

    /**
     * 写入输入流到文件，每写一段回调已写字节数
     */
    public static void writeFile(InputStream in, String path, Progress progress) throws IOException {
        File file = new File(path);
        makeDir(file.getParent());
        // Try-with-resources closes the passed stream as well as the file, even on failure. An
        // existing file is overwritten.
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                done += n;
                if (progress != null) {
                    // The count is cumulative: with an 8192-byte buffer the calls see 8192, then
                    // 16384 and so on, and the last read may be shorter.
                    progress.onWrite(done);
                }
            }
        }
    }

    public static boolean copyFile(String src, String dst) {
        try {
            writeFile(new FileInputStream(src), dst, null);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 把 parent/name 目录复制到 target/name，已有文件被替换
     */
    public static boolean copyOrReplaceDir(String parent, String name, String target) {
        File src = new File(parent, name);
        File[] files = src.listFiles();
        // null means src is not a listable directory, so it is copied as a single file.
        if (files == null) {
            return copyFile(src.getPath(), new File(target, name).getPath());
        }
        String dst = new File(target, name).getPath();
        makeDir(dst);
        for (File file : files) {
            // The first failure stops the walk and returns false; files copied before it stay in
            // place.
            if (!copyOrReplaceDir(src.getPath(), file.getName(), dst)) {
                return false;
            }
        }
        return true;
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean deleteDir(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                // Children are deleted first because File.delete only removes empty directories.
                // Their results are ignored, and only the top deletion's result is returned.
                deleteDir(file.getPath());
            }
        }
        return deleteFile(path);
    }

    public interface Progress {
        void onWrite(long done);
    }
}
