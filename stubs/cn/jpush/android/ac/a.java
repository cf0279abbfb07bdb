package cn.jpush.android.ac;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Push SDK stand-in: web view settings for in-app messages.
 */
public class a {
    public static void b(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }

    public static void a(WebView webView) {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    public static void a(WebSettings settings) {
        settings.setAllowFileAccess(false);
        settings.setSavePassword(false);
    }
}
