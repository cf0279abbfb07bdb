/*
 * Fetches the URL on a new thread and posts either onSuccess with the UTF-8 body or onFailure, for
 * status 400 and up or any exception, to the main looper.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the xUtils HTTP client (not served on Maven Central): sends the request on a background
 * thread and answers the callback on the main thread with the body as text.
 */
public class HttpUtils {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public <T> void send(final HttpRequest.HttpMethod method, final String url, RequestParams params, final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(method.name());
                int code = connection.getResponseCode();
                if (code >= 400) {
                    throw new HttpException("HTTP " + code);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                final ResponseInfo info = new ResponseInfo<>(out.toString("UTF-8"));
                main.post(() -> callBack.onSuccess(info));
            } catch (Exception e) {
                final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
                main.post(() -> callBack.onFailure(error, error.getMessage()));
            }
        }).start();
    }
}
