package com.zm.sport_zy.helper

import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import com.zm.common.BaseFragment
import com.zm.module.task.component.TokenPreferenceHandler
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView
import java.lang.ref.WeakReference

/** Sets up the sport pages' bridge web view: settings, clients, the JS handlers, loading, and results for the page. */
object BridgeRegisterHelper {
    private var current: WeakReference<WVJBWebView>? = null

    fun setup(fragment: Fragment, webview: WVJBWebView, chromeClient: WebChromeClient) {
        webview.settings.javaScriptEnabled = true
        webview.settings.domStorageEnabled = true
        webview.webChromeClient = chromeClient
        // the page closes itself
        webview.registerHandler("goBack", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
                (fragment as? BaseFragment)?.router?.back()
            }
        })
        // stored values and the token by key (see TokenPreferenceHandler)
        webview.registerHandler("getValue", TokenPreferenceHandler)
        current = WeakReference(webview)
    }

    fun setWebViewClient(webview: WVJBWebView, client: WebViewClient) {
        webview.webViewClient = client
    }

    /** Loads [url]; [bundle] is what the page was opened with (read by the host: url, no_bar). */
    fun loadUrl(webview: WVJBWebView, url: String, bundle: Bundle?) {
        webview.loadUrl(url)
    }

    fun reload(webview: WVJBWebView) {
        webview.reload()
    }

    /** Hands an activity result to the page set up last, through its "onActivityResult" handler. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val webview = current?.get() ?: return
        val result = JSONObject().put("requestCode", requestCode).put("resultCode", resultCode)
        data?.dataString?.let { result.put("data", it) }
        webview.callHandler<Any>("onActivityResult", result.toString(), null)
    }
}
