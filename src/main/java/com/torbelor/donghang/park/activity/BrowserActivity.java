/*
 * Shows a web page from the "url" intent extra inside the WebView provided by BaseWebViewActivity.
 * It asks for fine location first and loads the page whether or not the permission is granted.
 * Navigation stays in this WebView, page titles go to the toolbar, and page geolocation requests
 * are confirmed by the user in a dialog. click goes back in the page history, or closes the screen
 * when there is none.
 */
package com.torbelor.donghang.park.activity;

import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.torbelor.donghang.park.R;
import com.torbelor.donghang.park.annotation.ActivityInject;
import com.torbelor.donghang.park.base.BaseWebViewActivity;

@ActivityInject(contentViewId = R.layout.activity_browser)
public class BrowserActivity extends BaseWebViewActivity {
    private String url;

    @Override
    public void initView() {
        super.initView();

        // The clients are installed before any load is started from the permission callbacks.
        init();
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionsResultAction() {
            @Override
            public void onGranted() {
                url = getIntent().getStringExtra("url");
                if(!TextUtils.isEmpty(url)){
                    webView.loadUrl(url);
                }
            }

            @Override
            public void onDenied(String permission) {
                Toast.makeText(BrowserActivity.this, "请开启定位权限", Toast.LENGTH_SHORT).show();
                // A denied location permission still loads the page; only geolocation in the page
                // is affected.
                url = getIntent().getStringExtra("url");
                if(!TextUtils.isEmpty(url)){
                    webView.loadUrl(url);
                }
            }
        });
    }


    private void init(){
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("url:"+url);
                // Only http, https and file URLs are loaded here; any other scheme is dropped,
                // since the method returns true for every URL.
                if(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://") || url.toLowerCase().startsWith("file")){
                    view.loadUrl(url);
                }
                return true;
            }

        });
        webView.setWebChromeClient(
                new WebChromeClient(){
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        // A null title clears the toolbar title instead of keeping the previous
                        // page's title.
                        if (title != null){
                            setToolbarCenterTitle(title);
                        }else {
                            setToolbarCenterTitle("");
                        }
                    }

                    @Override
                    public void onGeolocationPermissionsHidePrompt() {
                        super.onGeolocationPermissionsHidePrompt();

                    }

                    @Override
                    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                        //由用户决定，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                        new AlertDialog.Builder(BrowserActivity.this).setMessage(origin + " 请求获取您的位置").setCancelable(false)
                                .setPositiveButton("允许", (dialog, which) -> callback.invoke(origin, true, false))
                                .setNegativeButton("拒绝", (dialog, which) -> callback.invoke(origin, false, false)).show();
                        super.onGeolocationPermissionsShowPrompt(origin, callback);
                    }
                }
        );
    }


    public void click(View v) {
        // Walks back through the WebView history first and finishes the activity only when there
        // is no earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
