package com.torbelor.donghang.park.utils;

import com.torbelor.donghang.park.app.App;

public class GlobalSettings {
    private static final String ROOT = App.getInstance().getExternalFilesDir(null) + "/";
    public static final String IMAGE_SAVE_FILE_NAME = ROOT + "camera.jpg";
    public static final String ZIP_SAVE = ROOT + "zip/";
    public static final String FILE_SAVE = ROOT + "file/";
}
