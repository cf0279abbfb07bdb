/*
 * Confirms and submits a web login authorised from the app. auth shows a confirmation alert and
 * calls login only for a click at position 0; login posts the scanned code together with the
 * stored token. A successful response is ignored, and only a failure gives feedback, as a toast.
 */
package com.torbelor.donghang.park.http.request;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.torbelor.donghang.park.http.manager.RetrofitManager;
import com.torbelor.donghang.park.utils.SpUtil;
import com.torbelor.donghang.park.utils.ToastUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WebLoginRequest {

    private AlertDialog alertDialog;
    private Context context;

    public WebLoginRequest(Context context) {
        this.context = context;

    }

    private void login(String code) {
        Map<String, Object> map = new HashMap<>();
        // The code is URL-encoded with the one-argument URLEncoder.encode, which uses the platform
        // default charset, and is sent alongside the token saved under "token".
        map.put("QRCodeValue", URLEncoder.encode(code));
        map.put("Token", SpUtil.getString("token"));

        // The later observeOn to the main thread is the one that takes effect, so onError, where
        // the toast is shown, runs on the UI thread.
        RetrofitManager.builder().build().webLogin(map).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {


            }

            @Override
            public void onError(Throwable e) {

                e.printStackTrace();
                ToastUtil.showToast(context, "授权失败");

            }

            @Override
            public void onNext(ResponseBody responseBody) {

            }
        });
    }


    public void auth(final String code) {
        AlertView.Builder builder = new AlertView.Builder();
        builder.setContext(context);
        builder.setTitle("授权提示");
        builder.setMessage("是否授权登录？");
        builder.setCancelText("取消");
        builder.setDestructive("授权");
        builder.setOthers(null);
        builder.setStyle(AlertView.Style.Alert);
        builder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    login(code);
                }
            }
        });
        AlertView alert = builder.build();
        // The alert is shown only if the builder returned one that is not already visible.
        if (alert != null && !alert.isShowing()) {
            alert.show();
        }

    }

}
