package cn.jpush.android.webview.bridge;

import android.webkit.WebChromeClient;

/**
 * Push SDK stand-in: the in-app page's chrome client, named after the JS scope it serves.
 */
public class a extends WebChromeClient {
    private final String name;
    private final Class<?> scope;

    public a(String name, Class<?> scope, Object progressBar, Object titleView) {
        this.name = name;
        this.scope = scope;
    }
}
