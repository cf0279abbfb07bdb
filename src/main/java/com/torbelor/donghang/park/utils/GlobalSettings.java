/*
 * Holds three paths under the app's external files directory. They stay null until App.onCreate
 * calls init.
 */
package com.torbelor.donghang.park.utils;

import android.content.Context;

public class GlobalSettings {
    public static String IMAGE_SAVE_FILE_NAME;
    public static String ZIP_SAVE;
    public static String FILE_SAVE;

    /**
     * 文件都放在应用的外部文件目录下，App 启动时设置
     */
    public static void init(Context context) {
        String root = context.getExternalFilesDir(null) + "/";
        IMAGE_SAVE_FILE_NAME = root + "camera.jpg";
        // The directory paths end in a slash, so file names are appended directly.
        ZIP_SAVE = root + "zip/";
        FILE_SAVE = root + "file/";
    }
}
