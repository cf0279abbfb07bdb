/*
 * Base screen for web pages. A subclass names its layout through @ActivityInject, and that layout
 * must hold a BridgeWebView with the id webView. onCreate registers the screen with AppManager and
 * sets the layout, then findViewById and initView wire up the bridge. Most page calls are
 * forwarded as Rxbus messages. For the six names in HANDLER_NAMES, the page's callback is parked
 * by name until a ResolveCallbackModel on code 4727 answers it. A page file input opens a
 * three-item popup, and the chosen file reaches the page through receiveFile.
 */
package com.torbelor.donghang.park.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.anthonycr.grant.PermissionsManager;
import com.torbelor.donghang.park.R;
import com.torbelor.donghang.park.activity.GestureLoginActivity;
import com.torbelor.donghang.park.annotation.ActivityInject;
import com.torbelor.donghang.park.app.AppManager;
import com.torbelor.donghang.park.http.request.WebLoginRequest;
import com.torbelor.donghang.park.listener.DownloadListener;
import com.torbelor.donghang.park.model.ResolveCallbackModel;
import com.torbelor.donghang.park.utils.DownloadUtil;
import com.torbelor.donghang.park.utils.FileUtil;
import com.torbelor.donghang.park.utils.GlobalSettings;
import com.torbelor.donghang.park.utils.Rxbus;
import com.torbelor.donghang.park.utils.SpUtil;
import com.torbelor.donghang.park.view.SharePopupWindow;
import com.torbelor.donghang.park.view.jsbridge.BridgeWebView;
import com.torbelor.donghang.park.view.jsbridge.CallBackFunction;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 带 js 桥的网页界面：布局来自 @ActivityInject，页面按名字调用原生
 */
public abstract class BaseWebViewActivity extends AppCompatActivity {
    /**
     * Request code for the album pick, matched again in onActivityResult.
     */
    private static final int REQUEST_ALBUM = 8194;
    /** 页面调用名与对应的 Rxbus 消息码 */
    private static final String[] HANDLER_NAMES = {"refresh", "checkVersion", "loadUrl", "showModal", "setBadge", "faceCollection"};
    /**
     * Must keep the same length and order as HANDLER_NAMES, because initView pairs the two arrays
     * by index: "refresh" posts 4628 and "faceCollection" posts 12289.
     */
    private static final int[] HANDLER_CODES = {4628, 4630, 4631, 4643, 4659, 12289};

    protected BridgeWebView webView;
    protected PopupWindow photoPopupWindow;
    /**
     * Only one of the two chooser callbacks is expected at a time, and receiveFile clears both.
     */
    protected ValueCallback<Uri> uploadMessage;
    protected ValueCallback<Uri[]> uploadCallbackAboveL;
    /**
     * Keyed by handler name, so a second call with the same name before the reply replaces the
     * earlier callback.
     */
    private final Map<String, CallBackFunction> pendingCallbacks = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroy, so AppExit only finishes screens that are still
        // alive.
        AppManager.getInstance().addActivity(this);
        // Every concrete subclass must carry @ActivityInject; without it getAnnotation returns
        // null and this line throws.
        setContentView(getClass().getAnnotation(ActivityInject.class).contentViewId());
        // Must run before initView, which reads webView. This is the class's own no-argument
        // method, not the framework's findViewById(int).
        findViewById();
        initView();
    }

    @Override
    protected void onDestroy() {
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void findViewById() {
        webView = findViewById(R.id.webView);
    }

    public void initView() {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // Returning true commits to answering this callback, which receiveFile later does
                // with a file or null.
                uploadCallbackAboveL = callback;
                photoPopupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                return true;
            }

            // Handles the older single-Uri style of chooser callback, which receiveFile answers
            // with a bare Uri.
            public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
                uploadMessage = callback;
                photoPopupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
            }
        });
        // Created after the chrome client is set, which is enough because the chooser only reads
        // it later, when the page asks for a file.
        photoPopupWindow = createPopupWindow(new String[]{"拍照", "相册", "取消"}, position -> {
            // The item order is fixed: 0 is camera, 1 is album, and 2 is cancel.
            photoPopupWindow.dismiss();
            if (position == 0) {
                // The camera choice only posts message 8193. The pending chooser callback stays
                // set until receiveFile is called.
                Rxbus.getInstance().post(8193, null);
            } else if (position == 1) {
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_ALBUM);
            } else {
                // Cancel still answers the pending callback with null and clears it.
                receiveFile(null);
            }
        });
        for (int i = 0; i < HANDLER_NAMES.length; i++) {
            final String name = HANDLER_NAMES[i];
            final int code = HANDLER_CODES[i];
            webView.registerHandler(name, (data, function) -> {
                // The callback is stored before the data is posted, so the reply on code 4727 can
                // find it under this name.
                pendingCallbacks.put(name, function);
                Rxbus.getInstance().post(code, data);
            });
        }
        // These calls ignore the page's callback and only post true on their own codes.
        webView.registerHandler("reloadPage", (data, function) -> Rxbus.getInstance().post(4739, true));
        webView.registerHandler("pageLoaded", (data, function) -> Rxbus.getInstance().post(4640, true));
        webView.registerHandler("share", (data, function) -> {
            SharePopupWindow popupWindow = new SharePopupWindow(this, webView.getTitle(), webView.getUrl());
            popupWindow.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
            // The shown popup is also posted on 4741, so receivers of that code get the same
            // instance.
            Rxbus.getInstance().post(4741, popupWindow);
        });
        // The page's raw data is handed to WebLoginRequest.auth.
        webView.registerHandler("webLogin", (data, function) -> new WebLoginRequest(this).auth(data));
        webView.registerHandler("installApp", (data, function) -> {
            // The data is a file URL, and the file is saved under FILE_SAVE by its last path
            // segment: "dl/app.apk" becomes FILE_SAVE + "app.apk".
            final String name = FileUtil.getFileFullName(data);
            DownloadUtil.download(data, GlobalSettings.FILE_SAVE + name, new DownloadListener() {
                @Override
                public void onFinishDownload(String filePath) {
                    // This runs on DownloadUtil's background thread, which is why the activity
                    // start below goes through runOnUiThread.
                    Rxbus.getInstance().post(4632, name);
                    // On API 26 and above, the settings screen for installing unknown apps opens
                    // with request code 4629. Below that level, only the 4632 message is posted.
                    if (Build.VERSION.SDK_INT >= 26) {
                        runOnUiThread(() -> startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                Uri.parse("package:" + getPackageName())), 4629));
                    }
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        });
        webView.registerHandler("setGesture", (data, function) -> {
            // "1" opens the gesture screen. Any other value turns the gesture off and empties the
            // stored pattern, so the next time the gesture screen opens it asks for a new pattern.
            if ("1".equals(data)) {
                startActivity(GestureLoginActivity.class);
            } else {
                SpUtil.setBoolean("is_gusture", false);
                SpUtil.setString(GestureLoginActivity.PATTERN_KEY, "");
                Rxbus.getInstance().post(4641, "0");
            }
        });
        // Posters on 4727 must send a ResolveCallbackModel, or the cast fails. Replies are handled
        // on the main thread.
        Rxbus.getInstance().register(4727).observeOn(AndroidSchedulers.mainThread())
                .subscribe((Action1<ResolveCallbackModel>) model -> {
                    // Removing the callback answers it at most once; unknown names and names
                    // already answered are ignored.
                    CallBackFunction function = pendingCallbacks.remove(model.name);
                    if (function != null) {
                        function.onCallBack(model.data);
                    }
                });
    }

    /**
     * 竖排文字按钮的弹窗，点击回调按钮序号
     */
    protected PopupWindow createPopupWindow(String[] items, OnItemClick onItemClick) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        // Each item reports its index, so the order of items sets the positions that onItemClick
        // receives.
        for (int i = 0; i < items.length; i++) {
            final int position = i;
            TextView item = new TextView(this);
            item.setText(items[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 36, 0, 36);
            item.setOnClickListener(v -> onItemClick.onItemClick(position));
            layout.addView(item);
        }
        // The fourth argument makes the popup focusable, and outside touches are allowed so a tap
        // outside can close it.
        PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }

    /**
     * 把选中的文件交给页面的文件选择回调，null 表示取消
     */
    protected void receiveFile(Uri uri) {
        // The single-Uri callback is checked first. The array callback gets the Uri wrapped in a
        // one-element array, and null stays null to mean cancel.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(uri);
        } else if (uploadCallbackAboveL != null) {
            uploadCallbackAboveL.onReceiveValue(uri == null ? null : new Uri[]{uri});
        }
        // Both callbacks are cleared, so a second call does nothing until the page asks again.
        uploadMessage = null;
        uploadCallbackAboveL = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALBUM) {
            // A cancelled pick or a missing intent answers the page with null.
            receiveFile(resultCode == RESULT_OK && data != null ? data.getData() : null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the permission library, so the request made in
        // CommonUtil.checkPermission gets its answer.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void setToolbarCenterTitle(String title) {
        TextView titleView = findViewById(R.id.toolbar_center_title);
        // Layouts without a toolbar_center_title view are skipped silently.
        if (titleView != null) {
            titleView.setText(title);
        }
    }
}
