package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import cn.jiguang.api.utils.JCollectionAuth;

/**
 * Push service stand-in: no push server is reached; init only logs whether consent was given.
 */
public class JPushInterface {

    public static void init(Context context) {
        Log.i("JPushInterface", "init, consent " + JCollectionAuth.getAuth(context));
    }
}
