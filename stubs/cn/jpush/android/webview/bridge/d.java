package cn.jpush.android.webview.bridge;

import android.app.Activity;

/**
 * Push SDK stand-in: the object given to the in-app page as its JS interface.
 */
public class d {
    private final Activity activity;
    private final cn.jpush.android.d.d message;

    public d(Activity activity, cn.jpush.android.d.d message) {
        this.activity = activity;
        this.message = message;
    }
}
