package cn.jpush.android.helper;

import android.util.Log;

/**
 * Push SDK stand-in: logging.
 */
public class Logger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
