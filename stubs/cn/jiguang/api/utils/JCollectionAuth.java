package cn.jiguang.api.utils;

import android.content.Context;

/**
 * Push service stand-in: keeps the user's consent to data collection.
 */
public class JCollectionAuth {
    private static boolean auth;

    public static void setAuth(Context context, boolean auth) {
        JCollectionAuth.auth = auth;
    }

    public static boolean getAuth(Context context) {
        return auth;
    }
}
