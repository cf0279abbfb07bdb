/*
 * Fetches the banner advertisement and broadcasts it on Rxbus event 4740 instead of returning it.
 * getAd builds the URL and sends it through get, and the callback posts either the first parsed
 * AdvertiseModel or null, so subscribers to 4740 must handle null. A cancelled request posts
 * nothing.
 */
package com.torbelor.donghang.park.http.request;

import android.content.Context;
import android.text.TextUtils;

import com.torbelor.donghang.park.R;
import com.torbelor.donghang.park.model.AdvertiseModel;
import com.torbelor.donghang.park.utils.GsonUtil;
import com.torbelor.donghang.park.utils.Rxbus;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

public class AdRequest {
    private Context context;

    public AdRequest(Context context) {
        this.context = context;
    }

    public void getAd() {
        RequestParams params = new RequestParams();
        String url = context.getString(R.string.base_url);
        // base_url is concatenated directly with this path, so base_url itself must supply any
        // separator before MobileApp; the query parameters are fixed.
        url = url + "MobileApp/AppBanner/GetPics?IsValid=true&Flag=4&TerminalTypeID=1";
        get(url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (responseInfo != null && !TextUtils.isEmpty(responseInfo.result.toString())) {
                    // Only the first element of the parsed list is published, and an empty or null
                    // list is reported the same way as a failed request, with null.
                    List<AdvertiseModel> list = GsonUtil.fromJson(responseInfo.result.toString(), new TypeToken<List<AdvertiseModel>>() {
                    });

                    if (list != null && list.size() > 0) {
                        Rxbus.getInstance().post(4740, list.get(0));
                    } else {
                        Rxbus.getInstance().post(4740, null);
                    }
                } else {
                    Rxbus.getInstance().post(4740, null);

                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.printStackTrace();
                Rxbus.getInstance().post(4740, null);

            }

            @Override
            public void onCancelled() {
                super.onCancelled();
            }
        });
    }

    /**
     * Each call creates a fresh HttpUtils, and the given callback receives the response when
     * xUtils delivers it.
     */
    public void get(String urls, RequestParams params, RequestCallBack<?> callBack) {
        new HttpUtils().send(HttpRequest.HttpMethod.GET, urls, params, callBack);
    }


}
