/*
 * Shows an in-app message as a WebView that slides in from above and slides back out when a timer
 * fires or a touch handler reports. Callers first call a(Context) to build the WebView and load
 * the message's bb URL, then take it from b() to place it on screen, then call b(Context) to start
 * the slide-in, the touch handling and the auto-dismiss timer. c() removes and destroys the
 * WebView and stops the timer. The listener set through a(a) gets the two-argument call when the
 * slide-in ends, and the three-argument call, with the message, when a dismiss is reported.
 */
package cn.jpush.android.inapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jpush.android.ac.j;
import cn.jpush.android.ac.l;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.webview.bridge.HostJsScope;

public class NotifyInAppBindWrapper {
    private WebView webView;

    /**
     * Created lazily by configAutoDismiss and reused on later calls; cancelAutoDismiss stops it.
     */
    private cn.jpush.android.v.c dismissTimer;
    private cn.jpush.android.w.a config;
    protected cn.jpush.android.d.d a;
    /**
     * Listener for show and dismiss events; it may be null, so every callback checks it before
     * calling.
     */
    protected a b;
    private cn.jpush.android.webview.bridge.d webViewHelper;

    /**
     * The two-argument method fires after the slide-in animation ends; the three-argument method
     * carries the message and fires on the slide-out end or on the touch callback.
     */
    public interface a {
         void a(Context context, View view);
         void a(Context context, View view, Object message);
    }

    public NotifyInAppBindWrapper(cn.jpush.android.w.a config, cn.jpush.android.d.d message) {
        this.config = config;
        this.a = message;
    }


    private void slideIntoView(final Context context, final View view) {
        // The view starts offset upward by this height and moves down to its resting (0, 0) offset
        // over config.f() milliseconds.
        int htHeight = l.a(context, 94);
        Point startP = new Point(0, -htHeight);
        Point endP = new Point(0, 0);
        long duration = config.f();
        Logger.d("NotifyInAppBindWrapper",
                "slideIntoView startPoint: " + startP + ", endPoint: " + endP + ", toShowTime: " + duration);
        cn.jpush.android.u.a.a(view, startP, endP, duration,
                new cn.jpush.android.u.a.a_2() {
                    @Override
                    public void a() {
                        Logger.d("NotifyInAppBindWrapper", "notify inapp show animation end");
                        if (null != NotifyInAppBindWrapper.this.b) {
                        NotifyInAppBindWrapper.this.b.a(context, view);
                    }
                }
        });
    }

    private void configAutoDismiss(final Context context, final View view) {
        if (null == dismissTimer) {
            dismissTimer = new cn.jpush.android.v.c();
        }
        // The delay includes the slide-in time because this timer starts right after the slide-in
        // begins, e.g. e() = 5000 and f() = 500 give 5500, so the message stays fully shown for
        // about 5000 ms.
        long autoTickTime = config.e() + config.f();
        Logger.d("NotifyInAppBindWrapper", "configAutoDismiss autoTickTime: " + autoTickTime);
        dismissTimer.a(new cn.jpush.android.v.c.a() {
            @Override
            public void a() {
                // Errors in the slide-out are only logged, so a failing animation cannot break the
                // timer callback.
                try {
                    Logger.d("NotifyInAppBindWrapper", "dismiss timer reach, dismiss notify inapp message");
                    int htHeight = l.a(context, 94);
                    Point dismissP = new Point(0, -htHeight);
                    // config.g() is used here as the slide-out duration, while f() is the slide-in
                    // duration.
                    long showTime = NotifyInAppBindWrapper.this.config.g();
                    // The view slides back up by the same height it came down from; the dismiss
                    // listener is told only after this animation ends.
                    cn.jpush.android.u.a.a(view, dismissP, showTime,
                            new cn.jpush.android.u.a.a_2() {
                                @Override
                                public void a() {
                                    if (null != NotifyInAppBindWrapper.this.b) {
                                    NotifyInAppBindWrapper.this.b.a(context, view, NotifyInAppBindWrapper.this.a);
                                }
                            }
                    });
                } catch (Throwable e) {
                    Logger.w("NotifyInAppBindWrapper", "in-app slide to dismiss error." + e.getMessage());
                }
            }
        }, autoTickTime, 1000L);
    }

    private void setTouchListener(final Context context, final View view) {
        view.setOnTouchListener(new cn.jpush.android.v.b(NotifyInAppBindWrapper.this, null,
                new cn.jpush.android.v.b.a() {
                    @Override
                    public void a(View view, Object param) {
                        // Touch reports use the same three-argument callback as the timed dismiss,
                        // so the listener handles both the same way.
                        if (null != NotifyInAppBindWrapper.this.b) {
                        NotifyInAppBindWrapper.this.b.a(context, view, NotifyInAppBindWrapper.this.a);
                    }
                }

                    @Override
                    public boolean a(Object param) {
                        return true;
                    }
                }
        ));
    }


    /**
     * Invokes WebView.addJavascriptInterface by name through j.a, exposing webViewHelper to page
     * scripts as "JPushWeb"; on failure the error is logged and the page runs without that
     * interface.
     */
    private void addJavascriptInterface() {
        try {
            j.a(webView, "addJavascriptInterface", new Class[]{Object.class, String.class},
                    new Object[]{webViewHelper, "JPushWeb"});
        } catch (Throwable e) {
            Logger.e("NotifyInAppBindWrapper", "addJavascriptInterface failed:" + e.toString());
        }
    }

    private void cancelAutoDismiss() {
        // Does nothing if no timer was ever created.
        if (null != dismissTimer) dismissTimer.a();
    }

    public cn.jpush.android.d.d a() {
        return a;
    }

    public void a(a listener) {
        this.b = listener;
    }

    /**
     * Returns true only when the page load was started; it returns false for a null context or
     * message, an empty bb URL, or any throwable during setup.
     */
    public boolean a(Context context) {
        if (null == context || null == a) {
            Logger.w("NotifyInAppBindWrapper", "unexpected error param is null");
            return false;
        }

        try {
            String url = a.bb;
            if (TextUtils.isEmpty(url)) {
                Logger.w("NotifyInAppBindWrapper", "url is empty, wb inflate failed.");
                return false;
            }

            // An existing WebView is reused; c() sets the field to null, so the next call after a
            // release builds a new one.
            if (null == webView) {
                webView = new WebView(context);
                webView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }

            // 去除wb滚动条
            webView.setHorizontalScrollBarEnabled(false);//水平不显示
            webView.setVerticalScrollBarEnabled(false); //垂直不显示
            webView.setScrollbarFadingEnabled(true); //滚动条渐隐，当停止滚动一会后滚动条会渐隐
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

            // 初始化wb及配置
            WebSettings settings = webView.getSettings();
            cn.jpush.android.ac.a.b(settings);
            cn.jpush.android.ac.a.a(webView);
            cn.jpush.android.ac.a.a(settings);

            // 初始化js桥
            Activity currentAct = cn.jpush.android.v.a.a(context);
            // A new helper is built from the activity derived from the context and from the
            // message on every call, replacing the previous one.
            webViewHelper = new cn.jpush.android.webview.bridge.d(currentAct, a);

            // The helper goes to HostJsScope through a static call before the interface is added,
            // so script calls made through either path see this message's helper.
            HostJsScope.setWebViewHelper(webViewHelper);
            // The named interface is only added on API 17 and above; the chrome client set below
            // is installed on every version.
            if (Build.VERSION.SDK_INT >= 17) {
                Logger.d("NotifyInAppBindWrapper", "Android sdk version greater than or equal to 17, Java—Js interact by annotation!");
                addJavascriptInterface();
            }

            // Setting a plain WebViewClient keeps page navigation inside this WebView instead of
            // handing links to another app.
            webView.setWebViewClient(new WebViewClient());

            // 设置访问js权限
            webView.setWebChromeClient(new cn.jpush.android.webview.bridge.a("JPushWeb", HostJsScope.class, null, null));

            webView.loadUrl(url);
            Logger.d("NotifyInAppBindWrapper", "wb inflate completed, url: " + url);
            return true;
        } catch (Throwable e) {
            Logger.w("NotifyInAppBindWrapper", "wb inflate failed, " + e.getMessage());
            return false;
        }
    }

    public View b() {
        return webView;
    }

    /**
     * 开始滑动动画
     * @param context context
     */
    public void b(Context context) {

        // The steps run in order: slide-in first, then the touch listener, then the timer. The
        // timer delay already counts the slide-in time.
        try {
            // Null when a(Context) never created the WebView or c() has released it.
            View view = b();
            cn.jpush.android.w.a config = d();

            if (null == view || null == config) {
                Logger.w("NotifyInAppBindWrapper", "startViewAnimation param is null, view:" + view + "config:" + config);
                return;
            }

            // 滑动动画
            slideIntoView(context, view);

            // touch事件
            setTouchListener(context, view);

            // 自动消失动画
            configAutoDismiss(context, view);
        } catch (Throwable e) {
            Logger.w("NotifyInAppBindWrapper", "start in-app with animation error. " + e.getMessage());
        }
    }

    public void c() {
        try {
            if (null != webView) {
                // The WebView is detached from its parent before it is destroyed, so the parent no
                // longer holds a destroyed view.
                ViewParent parent = webView.getParent();
                if (null != parent) {
                    try {
                        Logger.d("NotifyInAppBindWrapper", "wb parent view " + parent);
                        ((ViewGroup) parent).removeView(webView);
                    } catch (Throwable e) {
                        // A parent that is not a ViewGroup fails the cast; teardown still
                        // continues below.
                        Logger.w("NotifyInAppBindWrapper", "release - parent not viewGroup");
                    }
                }
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearCache(true);
                webView.clearHistory();
                webView.clearView();
                webView.removeAllViews();
                webView.clearSslPreferences();
                webView.destroy();
                webView = null;
            }
            // Runs even when the WebView is already gone, so a later c() still stops a pending
            // dismiss.
            cancelAutoDismiss();

            Logger.d("NotifyInAppBindWrapper", "wb release completed.");
        } catch (Throwable e) {
            Logger.w("NotifyInAppBindWrapper", "wb destroy failed. error: " + e.getMessage());
        }
    }

    public cn.jpush.android.w.a d() {
        return config;
    }
}
