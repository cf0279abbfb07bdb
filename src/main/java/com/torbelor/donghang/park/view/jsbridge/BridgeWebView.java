/*
 * WebView that carries a two-way message bridge with its page: it enables JavaScript, exposes
 * itself to the page as AndroidBridge, and injects js/javascriptBridge.js from assets after every
 * page load. Native calls leave through callHandler, which can store a callback under a generated
 * id. Page messages arrive in send, which either settles a stored callback by responseId or runs a
 * registered handler and sends its answer back under the page's callbackId.
 */
package com.torbelor.donghang.park.view.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 原生调页面：javascript:WebViewJavascriptBridge._handleMessageFromNative(消息)；
 * 页面调原生：AndroidBridge.send(消息 JSON)。消息含 handlerName、data、callbackId 或 responseId、responseData
 */
public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    /**
     * Counter for native callback ids; it is raised before use, so the first id on a new view is
     * native_1.
     */
    private long uid;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "AndroidBridge");
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Injected after every finished load, because a new page starts without the
                // scripts of the one before.
                BridgeUtil.webViewLoadLocalJs(view, "js/javascriptBridge.js");
            }
        });
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    public void callHandler(String name, String data, CallBackFunction callBack) {
        try {
            JSONObject message = new JSONObject().put("handlerName", name).put("data", data);
            if (callBack != null) {
                String callbackId = "native_" + (++uid);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
            dispatch(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dispatch(JSONObject message) {
        // The JSON object's text goes straight into the call and so arrives in the page as an
        // object literal, e.g.
        // _handleMessageFromNative({"handlerName":"closeTips","data":"x","callbackId":"native_1"}).
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative(" + message + ");");
    }

    @JavascriptInterface
    public void send(final String json) {
        // Methods exposed through JavascriptInterface are called on a background thread; post
        // moves the parsing and all map and handler work onto the view's UI thread.
        post(() -> {
            try {
                JSONObject message = new JSONObject(json);
                if (message.has("responseId")) {
                    // remove lets each callback fire at most once; an unknown or repeated
                    // responseId finds nothing and is ignored.
                    CallBackFunction callBack = callbacks.remove(message.getString("responseId"));
                    if (callBack != null) {
                        callBack.onCallBack(message.optString("responseData"));
                    }
                    return;
                }
                // optString gives an empty string when the page sent no callbackId, and that empty
                // id suppresses the reply below.
                final String callbackId = message.optString("callbackId");
                BridgeHandler handler = handlers.get(message.optString("handlerName"));
                // A message naming no registered handler is dropped without any reply.
                if (handler != null) {
                    handler.handler(message.optString("data"), data -> {
                        if (!callbackId.isEmpty()) {
                            try {
                                dispatch(new JSONObject().put("responseId", callbackId).put("responseData", data));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }
}
