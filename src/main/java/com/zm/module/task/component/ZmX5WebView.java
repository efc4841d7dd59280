package com.zm.module.task.component;

import android.content.Context;
import android.util.AttributeSet;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * The task module's web view. It builds on the bridge web view (Tencent X5 is not served),
 * so the handlers of both families (WVJBWebView.* and ZmX5WebView.*) register on the same page.
 */
public class ZmX5WebView extends WVJBWebView {

    public interface WVJBResponseCallback<T> {
        void onResult(T data);
    }

    public interface WVJBHandler<T, R> {
        void handler(T data, WVJBResponseCallback<R> callback);
    }

    public ZmX5WebView(Context context) { super(context); }

    public ZmX5WebView(Context context, AttributeSet attrs) { super(context, attrs); }

    public ZmX5WebView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public <T, R> void registerHandler(String handlerName, final WVJBHandler<T, R> handler) {
        super.registerHandler(handlerName, (WVJBWebView.WVJBHandler<T, R>) (data, callback) ->
                handler.handler(data, callback == null ? null : callback::onResult));
    }
}
