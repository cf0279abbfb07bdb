/*
 * Static helpers around an Android context: app directories, network state, EXIF rotation,
 * FileProvider URIs and APK install, version strings, runtime permissions and unique file names.
 * The methods stand alone, except that installApk builds on getFileUri and on the FILE_SAVE
 * directory set by GlobalSettings.init.
 */
package com.torbelor.donghang.park.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.torbelor.donghang.park.callback.CheckPermissionCallback;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class CommonUtil {

    /**
     * h5 运行目录，以 / 结尾
     */
    public static String getFilePath(Context context) {
        // Returns internal storage, which needs no permission. The trailing slash lets callers
        // append a file name directly.
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    public static boolean isNetSystemUsable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as not usable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    public static int getBitmapDegree(String path) {
        try {
            // A missing tag reads as normal. Mirrored and transposed orientations fall through to
            // 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // A file that cannot be read is treated as not rotated.
            return 0;
        }
    }

    public static Uri getFileUri(Context context, String path) {
        // The authority is the package name plus ".fileprovider". The file must lie under a path
        // that this provider exposes, or FileProvider throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
    }

    public static void installApk(Context context, String apkFileName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The name is resolved under FILE_SAVE, which is where the installApp bridge call saves
        // its downloads.
        intent.setDataAndType(getFileUri(context, GlobalSettings.FILE_SAVE + apkFileName), "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI, and NEW_TASK allows the start
        // from a context that is not an activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string when the package cannot be found.
            return "";
        }
    }

    /**
     * 已安装的 h5 版本
     */
    public static String getHotVersion() {
        return SpUtil.getString("hot_version_code");
    }

    public static void checkPermission(final Context context, String[] permissions, final CheckPermissionCallback callback) {
        // The context is cast to Activity, so any other kind of context throws ClassCastException.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult((Activity) context, permissions, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                callback.granted();
            }

            @Override
            public void onDenied(String permission) {
                // On denial only a toast is shown; the callback is not called.
                ToastUtil.showToast(context, "请开启相应权限");
            }
        });
    }

    public static String getRandomFileName(String fileName) {
        // The random prefix keeps repeated saves of the same name apart: "image.jpg" becomes a
        // UUID followed by "_image.jpg".
        return UUID.randomUUID() + "_" + fileName;
    }
}
