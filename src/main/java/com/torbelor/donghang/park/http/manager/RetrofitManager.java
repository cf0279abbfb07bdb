/*
 * Builds Retrofit clients against the base_url string resource, using Gson for bodies and RxJava
 * Observables as return types. A new Retrofit is built on every call, and App.getInstance must
 * already be set. Builder.build is a shortcut that returns the Service interface.
 */
package com.torbelor.donghang.park.http.manager;

import com.torbelor.donghang.park.R;
import com.torbelor.donghang.park.app.App;
import com.torbelor.donghang.park.http.service.Service;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {

    public static <T> T createService(Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(App.getInstance().getString(R.string.base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Service build() {
            return createService(Service.class);
        }
    }
}
