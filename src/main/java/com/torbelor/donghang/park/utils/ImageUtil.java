/*
 * Bitmap helpers: JPEG encoding at quality 90, saving to a uniquely named file under FILE_SAVE,
 * scaling down to 1024 pixels on the long side, and Base64 text. Every method goes through jpeg,
 * so a saved file and a Base64 string hold the same bytes for the same bitmap.
 */
package com.torbelor.donghang.park.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtil {
    private static final int MAX_SIDE = 1024;

    private static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * 保存为 jpg，返回路径，失败返回 null
     */
    public static String saveImage(Bitmap bitmap) {
        // The UUID prefix from getRandomFileName keeps each save from overwriting an earlier one.
        String path = GlobalSettings.FILE_SAVE + CommonUtil.getRandomFileName("image.jpg");
        try {
            FileUtil.writeFile(new ByteArrayInputStream(jpeg(bitmap)), path, null);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String saveImageToFold(Bitmap bitmap) {
        return saveImage(bitmap);
    }

    /**
     * 长边缩到 MAX_SIDE 以内
     */
    public static Bitmap imageZoom(Bitmap bitmap) {
        // A 4000x3000 image gives a scale of 0.256 and a size of 1024x768. Images already within
        // 1024 keep a scale of 1 and their size.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
    }

    public static String ImageToBase64(Bitmap bitmap) {
        // NO_WRAP leaves out line breaks, so the result is a single line of text.
        return Base64.encodeToString(jpeg(bitmap), Base64.NO_WRAP);
    }
}
