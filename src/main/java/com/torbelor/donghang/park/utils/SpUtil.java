/*
 * Reads and writes keys in the private "park" preferences file through App.getInstance, so it only
 * works after App.onCreate has set the instance. Missing keys read as false or "".
 */
package com.torbelor.donghang.park.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torbelor.donghang.park.app.App;

public class SpUtil {

    private static SharedPreferences sp() {
        return App.getInstance().getSharedPreferences("park", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return sp().getBoolean(key, false);
    }

    public static void setBoolean(String key, boolean value) {
        // apply updates the values in memory at once and writes them to disk in the background.
        sp().edit().putBoolean(key, value).apply();
    }

    public static String getString(String key) {
        return sp().getString(key, "");
    }

    public static void setString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static void setInt(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }
}
