/*
 * Hosts the main screen: a WebView that shows an HTML bundle, with a splash image and an optional
 * countdown advert drawn over it. initView calls loadInit, which subscribes to a set of Rxbus
 * codes and then calls initData to attach the bundle and ask for a new version. Most later work
 * arrives as bus events on the main thread. These events load or reload pages, show or dismiss the
 * loading dialog, record state such as the modal flag or the APK name, and start camera screens
 * whose results come back through onActivityResult. The back key closes popups and modals and
 * walks the WebView history before a two-press exit.
 */
package com.torbelor.donghang.park.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.android.tu.loadingdialog.LoadingDailog;
import com.anthonycr.grant.PermissionsManager;
import com.anthonycr.grant.PermissionsResultAction;
import com.torbelor.donghang.park.R;
import com.torbelor.donghang.park.annotation.ActivityInject;
import com.torbelor.donghang.park.app.AppManager;
import com.torbelor.donghang.park.base.BaseWebViewActivity;
import com.torbelor.donghang.park.http.request.AdRequest;
import com.torbelor.donghang.park.http.request.VersionRequest;
import com.torbelor.donghang.park.model.AdvertiseModel;
import com.torbelor.donghang.park.model.ResolveCallbackModel;
import com.torbelor.donghang.park.utils.CommonUtil;
import com.torbelor.donghang.park.utils.GlobalSettings;
import com.torbelor.donghang.park.utils.ImageUtil;
import com.torbelor.donghang.park.utils.Rxbus;
import com.torbelor.donghang.park.utils.SoftKeyBoardListener;
import com.torbelor.donghang.park.utils.SpUtil;
import com.torbelor.donghang.park.utils.StatusBarUtil;
import com.torbelor.donghang.park.utils.ToastUtil;
import com.torbelor.donghang.park.version.OnHotVersionListener;
import com.torbelor.donghang.park.version.impl.HotVersionUpload;
import com.torbelor.donghang.park.view.SharePopupWindow;
import com.torbelor.donghang.park.view.jsbridge.BridgeUtil;
import com.torbelor.donghang.park.view.jsbridge.CallBackFunction;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;

import me.leolin.shortcutbadger.ShortcutBadger;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * @Description 主页
 **/
@ActivityInject(contentViewId = R.layout.activity_main)
public class HomeActivity extends BaseWebViewActivity {


    /**
     * Set by the 4741 event and read only by onBackPressed, which dismisses it when it is showing
     * and no photo popup is showing.
     */
    private SharePopupWindow sharePopupWindow;//分享弹流窗

    public static final int REQUEST_CODE_ASK_SINGLE_PERMISSION = 512;//申请结果标识
    /**
     * Request code used by checkPermission. onRequestPermissionsResult handles this code itself
     * and passes every other code to PermissionsManager.
     */
    public static final int REQUEST_CODE_ASK_SINGLE_PERMISSION_BASE = 513;//申请结果标识
    /**
     * Becomes true once initData reports the bundle attached. onResume only repeats the version
     * check after that.
     */
    private boolean isAppInitAttachSuccess = false;
    /**
     * Set by the 4632 event and passed to CommonUtil.installApk when request 4629 returns OK on
     * API 26 or later.
     */
    private String apkFileName;//安装
    /**
     * Set from the 4643 event and true only for the exact string "true". While it is set, back
     * asks the page to close its modal instead of navigating.
     */
    private boolean isShowModal;//是否有模态框显示


    private ImageView imageView;

    private ImageView adImageView;
    private TextView secondTextView;
    private TextView textView;
    private TextView jumpTextView;
    /**
     * Countdown for the advert layout. Ticks at 1, 2 and 3 s show "2s", "1s" and "0s", and the
     * tick at 4 s finds zero and hides the layout.
     */
    private int seconds = 3;
    private LoadingDailog loadingDailog;
    private VersionRequest versionRequest;
    public final static int MESSAGE_SECOND = 5440;
    public final static int MESSAGE_IMAGE_VISIBLE = 5441;
    private static final int MESSAGE_LOCATION_TO_HTML = 20817;
    /**
     * Makes the advert layout and its countdown start at most once, even if the hide message is
     * sent again by a repeated 4640 event.
     */
    private boolean isLoadAds = false;
    private static final int REQUEST_HIDE_IMAGE_MESSAGE = 16705;

    /**
     * Asset page loaded by the 4739 event and when the storage request from checkPermission is
     * denied.
     */
    private static final String homeUrl = "file:///android_asset/dist/index.html";
    /**
     * Set by the 4640 event. It lets a later null advert event hide the splash at once instead of
     * waiting for the hide message.
     */
    private boolean webViewLoaded = false;
    private AdvertiseModel advertiseModel;
    /**
     * Prefix joined with the app file path to build the bundle URL in loadPage and the allowed-URL
     * check for scan results.
     */
    private final String preUrl = "file://";

    /**
     * Drives the splash and advert on the main thread. The hide message always hides the splash,
     * and if an advert arrived and has not been shown it also shows the advert layout and starts
     * the countdown. MESSAGE_SECOND then reschedules itself every second until seconds reaches
     * zero.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_SECOND:
                    // At zero the layout hides and no further tick is sent, which ends the loop.
                    if (seconds == 0) {
                        findViewById(R.id.main_layout).setVisibility(View.GONE);
                    } else {
                        seconds--;
                        secondTextView.setText(seconds + "s");
                        this.sendEmptyMessageDelayed(MESSAGE_SECOND, 1000);
                    }
                    break;
                case REQUEST_HIDE_IMAGE_MESSAGE:
                    if (advertiseModel != null && !isLoadAds) {
                        isLoadAds = true;
                        findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
                        this.sendEmptyMessageDelayed(MESSAGE_SECOND, 1000);
                    }
                    // The splash image hides whether or not an advert is shown.
                    imageView.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void findViewById() {
        super.findViewById();


        StatusBarUtil.StatusBarLightMode(this);
        imageView = findViewById(R.id.main_imageview);
        adImageView = findViewById(R.id.main_iv);
        secondTextView = findViewById(R.id.main_second_textview);
        jumpTextView = findViewById(R.id.main_jump_textview);
        jumpTextView
                .setClickable(true);
        jumpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.main_layout).setVisibility(View.GONE);

            }
        });
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-empty link starting with "http" is opened, through ACTION_VIEW in an
                // outside viewer. Any other link leaves the advert showing.
                if (advertiseModel != null && !TextUtils.isEmpty(advertiseModel.LinkAddress) && advertiseModel.LinkAddress.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(advertiseModel.LinkAddress));
                    startActivity(intent);
                    findViewById(R.id.main_layout).setVisibility(View.GONE);
                }

            }
        });
        LoadingDailog.Builder loadBuilder = new LoadingDailog.Builder(this)
                .setMessage("更新中...");
        loadingDailog = loadBuilder.create();

    }

    @Override
    public void initView() {
        super.initView();

        AdRequest adRequest = new AdRequest(this);
        adRequest.getAd();

        //注入javacriptBridge
        BridgeUtil.webViewLoadLocalJs(webView, "js/javascriptBridge.js");
        BridgeUtil.webViewLoadLocalJs(webView, "js/config.js");
        //版本升级
        versionRequest = new VersionRequest(this);
        loadInit();
    }


    /**
     * initObservable runs before initData, so every bus handler is subscribed before attaching and
     * the version check begin. Each handler is delivered on the main thread and may touch views
     * directly.
     */
    private void loadInit() {
        versionRequest = new VersionRequest(this);
        initObservable();


        //判断是否开启手势解锁
        if (SpUtil.getBoolean("is_gusture") && !TextUtils.isEmpty("token")) {
            webView.callHandler("isGesture", "1", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
            startActivity(GestureLoginActivity.class);
        }

        //软键盘收起发送消息 用于h5收起时显示dialog点击空白处关闭提示
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {

            }

            @Override
            public void keyBoardHide(int height) {
                webView.callHandler("closeTips", "", new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {

                    }
                });

            }
        });
        initData();
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkPermission() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (!isHasPermissionAll(permissions)) {
            requestPermissions(permissions, REQUEST_CODE_ASK_SINGLE_PERMISSION_BASE);//无权限，申请权限
        } else {
            initData();
        }
    }

    /**
     * Returns false at the first permission that is not granted. An empty array gives true.
     */
    private boolean isHasPermissionAll(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void loadPage() {
        final String runtimeDir = CommonUtil.getFilePath(HomeActivity.this);

        loadingDailog.dismiss();
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(preUrl + runtimeDir + "dist/index.html");
            }
        });


    }

    /**
     * 初始化h5升级文件 并且版本比配
     */
    private void initData() {
        //安装h5分离 包应用下面
        HotVersionUpload hotVersionUpload = new HotVersionUpload(HomeActivity.this);
        // Only the success callback marks the bundle attached and starts the version check. If it
        // never fires, neither step happens and onResume skips its check too.
        hotVersionUpload.attachDist(new OnHotVersionListener() {
            @Override
            public void onLoadSuccess() {

                isAppInitAttachSuccess = true;
                if (versionRequest != null) {
                    versionRequest.getNewVersion();
                }
            }
        });
    }

    /**
     * RxBus获取原生传来消息订阅
     */
    private void initObservable() {

        /**
         * 打开分享弹窗
         */
        Rxbus.getInstance().register(4741).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SharePopupWindow>() {
                    // Keeps the posted popup so back can dismiss it.
                    @Override
                    public void call(SharePopupWindow popupWindow) {

                        sharePopupWindow = popupWindow;

                    }
                });

        /**
         * 刷新webview
         */
        Rxbus.getInstance().register(4628).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String str) {
                        if (webView != null) {
                            // Reloads the current URL, then also calls the page's refresh handler.
                            webView.loadUrl(webView.getUrl());
                        }
                        webView.callHandler("refresh", "", new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                            }
                        });

                    }
                });

        Rxbus.getInstance().register(4740).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AdvertiseModel>() {
                    @Override
                    public void call(AdvertiseModel model) {

                        // A non-null advert is stored and its image is fetched with Glide into the
                        // advert view. The layout itself appears only on the hide message. A null
                        // advert hides the splash now if the page already loaded; otherwise the
                        // hide message hides it later.
                        if (model != null) {
                            advertiseModel = model;
                            Glide.with(HomeActivity.this)
                                    .load(model.FilePath).into(new SimpleTarget<GlideDrawable>() {
                                @Override
                                public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    adImageView.setImageDrawable(glideDrawable);
                                }
                            });

                        } else {
                            if (webViewLoaded) {
                                imageView.setVisibility(View.GONE);
                            }
                        }

                    }
                });


        Rxbus.getInstance().register(12289).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Camera and storage write are requested together. Only when both are
                        // granted does the camera screen open, and its result returns under
                        // request code 12289.
                        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(HomeActivity.this, permissions, new PermissionsResultAction() {

                            @Override
                            public void onGranted() {
                                Intent intent = new Intent(HomeActivity.this, AuthenticationCameraActivity.class);
                                startActivityForResult(intent, 12289);
                            }

                            @Override
                            public void onDenied(String permission) {
                                ToastUtil.showToast(HomeActivity.this, "请开启相应权限");
                            }
                        });

                    }
                });
        /**
         * 获取相机照片
         */
        Rxbus.getInstance().register(8193).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AdvertiseModel>() {
                    @Override
                    public void call(AdvertiseModel model) {
                        // Acts only when the posted model is null. It opens the system camera,
                        // which writes to the fixed image path, and the result returns under 8193.
                        if (model == null) {
                            //打开系统相机
                            Intent intent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            // 指定开启系统相机的Action
                            intent.putExtra("camerasensortype", 2); // 调用前置摄像头
                            intent.putExtra("autofocus", true); // 自动对焦
                            intent.putExtra("fullScreen", false);
                            intent.putExtra("showActionIcons", false);
                            // With EXTRA_OUTPUT the camera writes the full image to this URI. The
                            // write-URI flag lets the camera app write to it.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, CommonUtil.getFileUri(HomeActivity.this, GlobalSettings.IMAGE_SAVE_FILE_NAME));
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            startActivityForResult(intent, 8193);
                        }

                    }
                });


        /**
         * 检查版本更新
         */
        Rxbus.getInstance().register(4630).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String str) {
                        // versionRequest is set in initView before these subscriptions, so it is
                        // not null here.
                        versionRequest.getNewVersion();
                    }
                });

        /**
         * 获取扫描二维码结果
         */
        Rxbus.getInstance().register(4631).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String scannerResult) {
                        //只打开本应用的页面和服务器的页面，页面可调用原生方法
                        if (!scannerResult.startsWith(preUrl + CommonUtil.getFilePath(HomeActivity.this) + "dist/index.html#")
                                && !scannerResult.startsWith(getString(R.string.base_url))) {
                            return;
                        }
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(scannerResult);
                            }
                        });

                    }
                });

        /**
         * 获取安装包名称
         */
        Rxbus.getInstance().register(4632).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String apkName) {
                        // Kept until request 4629 returns, when it names the APK to install.
                        apkFileName = apkName;
                    }
                });

        /**
         *判断页面是否有模态框显示
         */

        Rxbus.getInstance().register(4643).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        if ("true".equals(s)) {
                            isShowModal = true;
                        } else {
                            isShowModal = false;
                        }

                    }
                });
        /**
         * 请求下载进度
         */

        Rxbus.getInstance().register(4633).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isDowned) {
                        // Hides the update dialog and loads the freshly attached bundle from the
                        // file path.
                        loadingDailog.dismiss();
                        loadPage();

                    }
                });
        /**
         * 更新界面
         */

        Rxbus.getInstance().register(4739).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        loadingDailog.dismiss();
                        // Falls back to the packaged asset page rather than the attached bundle.
                        webView.loadUrl(homeUrl);

                    }
                });

        /**
         * 显示加载弹窗
         */

        Rxbus.getInstance().register(4736).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        // Shown here and dismissed by the 4633 or 4739 events or by loadPage.
                        loadingDailog.show();

                    }
                });
        /**
         * h5页面加载完成通知原生
         */

        Rxbus.getInstance().register(4640).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isFinish) {
                        // Marks the page loaded and queues the splash hide 1500 ms later. That
                        // hide also starts the advert if one has arrived.
                        webViewLoaded = true;
                        handler.sendEmptyMessageDelayed(REQUEST_HIDE_IMAGE_MESSAGE, 1500);

                    }
                });

        /**
         * 更新h5的手势开关
         */

        Rxbus.getInstance().register(4641).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {

                        // Passes the gesture switch string through to the page unchanged.
                        webView.callHandler("isGusture", s, new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {

                            }
                        });

                    }
                });
        /**
         * 更新桌面角标数
         */

        Rxbus.getInstance().register(4659).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // The string is parsed as a decimal and truncated toward zero, so "3.7"
                        // gives 3. Empty or null gives 0, which clears the badge. A non-numeric
                        // string makes BigDecimal throw NumberFormatException, and a value beyond
                        // int range keeps only its low 32 bits.
                        int badgeNumber = 0;
                        if (!TextUtils.isEmpty(s)) {
                            badgeNumber = new BigDecimal(s).toBigInteger().intValue();
                        }
                        if (badgeNumber == 0) {
                            ShortcutBadger.removeCount(HomeActivity.this);
                        } else {
                            ShortcutBadger.applyCount(HomeActivity.this, badgeNumber);
                        }
                        // Stores the applied count under "num", including 0 after clearing.
                        SpUtil.setInt("num", badgeNumber);

                    }
                });


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the page to reset its window each time the activity pauses, and again on every
        // focus change below.
        webView.callHandler("resetWindow", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume asks for storage. When it is granted and SHOW_TIP is stored true, the
        // version is compared again, but only after the bundle has been attached.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{Manifest.permission_group.STORAGE}, new PermissionsResultAction() {

            @Override
            public void onGranted() {
                //判断h5是否安装并且是否需要升级 升级了 重新解压
                if (SpUtil.getBoolean("SHOW_TIP")) {
                    if (versionRequest != null && isAppInitAttachSuccess) {
                        //进入页面 比对版本
                        versionRequest.getNewVersion();
                    }

                }
            }

            @Override
            public void onDenied(String permission) {
                ToastUtil.showToast(HomeActivity.this, "请开启存储读写权限");
            }
        });
        // Shows only a warning; nothing is blocked when the network is down.
        if (!CommonUtil.isNetSystemUsable(this)) {
            Toast.makeText(this, "网络链接不通，请切换网络", Toast.LENGTH_SHORT).show();
        }


    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        webView.callHandler("resetWindow", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Time of the first back press in the exit sequence; 0 means no press is pending.
     */
    private long preExit = 0;

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8193:
                    // 完成后返回图像数据
                    Bitmap bitmap = BitmapFactory.decodeFile(GlobalSettings.IMAGE_SAVE_FILE_NAME);
                    Matrix matrix = new Matrix();
                    matrix.setRotate(CommonUtil.getBitmapDegree(GlobalSettings.IMAGE_SAVE_FILE_NAME));
                    matrix.postScale(0.5f, 0.5f);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    String path = ImageUtil.saveImageToFold(bitmap);
                    try {
                        // Returns when no file chooser is waiting, leaving the saved copy on disk.
                        // Only one of the two callbacks is answered, then cleared so it cannot be
                        // answered twice.
                        if (uploadMessage == null && uploadCallbackAboveL == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(path)) {
                            if (new File(path).exists()) {
                                Uri result = Uri.fromFile(new File(path));
                                if (uploadMessage != null) {
                                    uploadMessage.onReceiveValue(result);
                                    uploadMessage = null;
                                } else if (uploadCallbackAboveL != null) {
                                    uploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                                    uploadCallbackAboveL = null;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 12289:
                    // 完成后返回图像数据
                    Observable.create(new Observable.OnSubscribe<String>() {
                        @Override
                        public void call(Subscriber<? super String> subscriber) {
                            String path = AuthenticationCameraActivity.getImgPath(data);
                            Bitmap bitmap = null;
                            try (FileInputStream in = new FileInputStream(path)) {
                                bitmap = BitmapFactory.decodeStream(in);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            subscriber.onNext(ImageUtil.ImageToBase64(bitmap));
                            subscriber.onCompleted();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<String>() {
                                @Override
                                public void call(String path) {
                                    //调用h5方法
                                    Rxbus.getInstance().post(4727, new ResolveCallbackModel("faceCollection", path));
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    ToastUtil.showToast(HomeActivity.this, "图片解析异常");
                                }
                            });
                    break;
                case 4629:
                    // Installs only on API 26 and later when unknown-source installs are allowed.
                    // Below 26 this case does nothing.
                    if (Build.VERSION.SDK_INT >= 26) {
                        boolean b = getPackageManager().canRequestPackageInstalls();
                        if (b) {
                            //begin install
                            CommonUtil.installApk(this, apkFileName);
                        } else {
                            //请用户打开未知来源的权限
                            Toast.makeText(this, "未开启未知应用来源权限无法安装", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onBackPressed() {
        //重写返回按钮的操作，再按一次退出
        //重写返回按钮的操作，如果webview能返回，就返回，否则退出
        if (photoPopupWindow != null && photoPopupWindow.isShowing()) {
            photoPopupWindow.dismiss();
        } else if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
            sharePopupWindow.dismiss();
        } else if (isShowModal) {
            webView.callHandler("closeModal", "", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        } else if (webView.getUrl().endsWith("#/info") || webView.getUrl().endsWith("#/work") || webView.getUrl().endsWith("#/apply") || webView.getUrl().endsWith("#/contact") || webView.getUrl().endsWith("#/my") || webView.getUrl().endsWith("#/login")) {
            exit();
        } else {
            if (webView.canGoBack()) {
                //回退到上一页
                webView.goBack();
            } else {
                exit();
            }
        }
    }

    /**
     * The first press records the time and shows a hint, and a second press within 3000 ms exits
     * through AppManager and finishes. A later press only resets the timer. For example, presses
     * at 0 s and 2 s exit, while at 0 s and 4 s the second press only resets and a third counts as
     * a first.
     */
    private void exit() {
        if (preExit == 0) {
            preExit = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
        } else if (System.currentTimeMillis() - preExit < 3000) {

            AppManager.getInstance().AppExit(this);
            HomeActivity.this.finish();
        } else {
            preExit = 0;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case REQUEST_CODE_ASK_SINGLE_PERMISSION_BASE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initData();
                } else {
                    ToastUtil.showToast(this, "权限不足可能会影响使用体验");
                    webView.loadUrl(homeUrl);
                }
                break;
            default:
                PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
                break;
        }
    }


}
