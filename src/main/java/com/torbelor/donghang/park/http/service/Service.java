/*
 * Retrofit endpoints relative to base_url. A GET version check turns its map into URL query
 * parameters, and Gson maps the body to Version. A form-encoded login POST returns the raw body.
 */
package com.torbelor.donghang.park.http.service;

import com.torbelor.donghang.park.http.entity.Version;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import rx.Observable;

public interface Service {
    @GET("MobileApp/AppVersion/GetNewVersion")
    Observable<Version> getNewVersion(@QueryMap Map<String, String> map);

    @FormUrlEncoded
    @POST("MobileApp/WebLogin/Login")
    Observable<ResponseBody> webLogin(@FieldMap Map<String, Object> map);
}
