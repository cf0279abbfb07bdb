package cn.jpush.android.webview.bridge;

/**
 * Push SDK stand-in: the JS scope; holds the helper of the page being shown.
 */
public class HostJsScope {
    private static d webViewHelper;

    public static void setWebViewHelper(d helper) {
        webViewHelper = helper;
    }
}
