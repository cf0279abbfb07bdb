/*
 * Application entry point that publishes itself as a static instance and sets the file paths. It
 * starts the push SDK only when the saved agreement flag is already true.
 */
package com.torbelor.donghang.park.app;

import android.app.Application;

import com.torbelor.donghang.park.utils.GlobalSettings;
import com.torbelor.donghang.park.utils.SpUtil;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because SpUtil and RetrofitManager reach the app through
        // getInstance.
        instance = this;
        GlobalSettings.init(this);
        if (SpUtil.getBoolean("IS_OK_AGREEMENT")) {
            initThirdSdk();
        }
    }

    /**
     * 用户同意协议后才开启推送
     */
    public void initThirdSdk() {
        // If the flag was false at startup, push stays off until this method is called.
        // Authorization is granted here before init runs.
        JCollectionAuth.setAuth(this, true);
        JPushInterface.init(this);
    }
}
