/*
 * Shows a web page in a bridge-enabled WebView inside a routed fragment and lets the page call
 * native code by handler name. onActivityCreated prepares the WebView, loads the target URL with a
 * goindex flag added, hides the app bar on request, and only then registers the handlers. Most
 * handlers answer the page through its callback with "1" for success and "0" for failure. setValue
 * and getValue share one private preferences file through webValues(). Back presses on pages from
 * one host go to the page's clickBack handler, and the WebView's pause, resume and destroy calls
 * follow the fragment lifecycle.
 */
package com.mx.fenvivia.module.mine.webview

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Context.CLIPBOARD_SERVICE
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.fenvivia.module.mine.R
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.router.KueRouter

import component.ExchangeDialog

import configs.Constants
import configs.Constants.Companion.ANDROID_ID
import configs.Constants.Companion.APPID
import configs.Constants.Companion.IMEI
import configs.Constants.Companion.IS_TOURIST
import configs.Constants.Companion.UDI
import configs.Constants.Companion.UID
import configs.Constants.Companion.UUID
import configs.Constants.Companion.VERSION
import configs.getSp

import kotlinx.android.synthetic.main.fragment_mine_webview.*

import org.json.JSONException
import org.json.JSONObject

import service.IQueryBalanceService

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Routed fragment whose fields are filled by router injection under the keys given in the
 * annotations, and whose layout supplies webview, app_bar and progressView.
 */
@Route(path = "/module_mine/browser")
class MineWebViewFragment : BaseFragment() {
    /**
     * Injected target address; when it stays empty, onActivityCreated falls back to the "url"
     * entry of the fragment arguments.
     */
    @JvmField
    @Autowired
    var url = ""
    @JvmField
    @Autowired(name = "st")
    var source = "555"
    /**
     * Used only by the updateBalance handler; because it is lateinit, reading it before injection
     * throws UninitializedPropertyAccessException.
     */
    @Autowired(name = "/balance/service")
    lateinit var queryBalanceService: IQueryBalanceService

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_mine_webview, container, false)
    }

    /**
     * Each registered name is the string the page uses to call into native code; the handlers read
     * the synthetic webview, so this must run after the view is created.
     */
    private fun registerJsHandlers() {
        webview.registerHandler("payByWX", PayByWxHandler)

        // Pops the current route and never calls the callback, so the page gets no reply.
        webview.registerHandler("goBack", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any, function: WVJBWebView.WVJBResponseCallback<Any>) {
                router.back()
            }
        })

        webview.registerHandler("setValue", SetValueHandler)

        webview.registerHandler("getValue", GetValueHandler)

        webview.registerHandler("showDialog", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any, function: WVJBWebView.WVJBResponseCallback<Any>) {
                // A detached fragment has no context, so the page is told "0" right away instead
                // of a dialog being built.
                if (context != null) {
                    val obj = JSONObject(data.toString())
                    // Missing keys become empty strings, so {} still shows a dialog with an empty
                    // header.
                    val headerHtml = if (obj.has("headerHtml")) obj.getString("headerHtml") else ""
                    val footerHtml = if (obj.has("footerHtml")) obj.getString("footerHtml") else ""
                    activity?.supportFragmentManager?.let { manager ->
                        val dialog = ExchangeDialog.newInstance()
                        dialog.setHeaderHtml(headerHtml)
                        fragmentManager?.let { dialog.show(it, "exchange") }
                        function.onResult(1)
                    }
                } else {
                    function.onResult(0)
                }
            }
        })

        webview.registerHandler("saveFreeAdTicketTimestamp", SaveFreeAdTicketHandler)

        webview.registerHandler("pushUri", PushUriHandler)

        // Only the presence of "balance" matters, not its value: {"balance":12} triggers a new
        // query and replies "1", while {} replies "0".
        webview.registerHandler("updateBalance", object:WVJBWebView.WVJBHandler<Any, Any>{
            override fun handler(data: Any, function: WVJBWebView.WVJBResponseCallback<Any>) {
                try {
                    val obj = JSONObject(data.toString())
                    if (obj.has("balance")) {
                        queryBalanceService.queryBalance()
                        function.onResult("1")
                    } else {
                        function.onResult("0")
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                    function.onResult("0")
                }
            }
        })

        webview.registerHandler("copyText", object: WVJBWebView.WVJBHandler<Any, Any>{
            override fun handler(data: Any, function: WVJBWebView.WVJBResponseCallback<Any>) {
                try {
                    val obj = JSONObject(data.toString())
                    if (obj.has("text")) {
                        val text = obj.getString("text")
                        // With no activity, the cast of null to ClipboardManager throws, and the
                        // catch below replies "0".
                        val myClipboard: ClipboardManager =  activity?.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        // The package name serves as the clip's label; the copied content is the
                        // page's "text".
                        val myClip = ClipData.newPlainText(Constants.PACKAGE_NAME, text)
                        myClipboard.setPrimaryClip(myClip)
                        toast("复制成功")
                        function.onResult("1")
                    } else {
                        function.onResult("0")
                    }
                } catch (e: Exception) {
                    function.onResult("0")
                }
            }
        })

        webview.registerHandler("checkLogin", CheckLoginHandler)

        webview.registerHandler("refreshAndClear", object:WVJBWebView.WVJBHandler<Any, Any>{
            override fun handler(data: Any, function: WVJBWebView.WVJBResponseCallback<Any>) {
                try {
                    // Reloading first and then clearing history leaves the WebView with no earlier
                    // pages to go back to.
                    webview.reload()
                    webview.clearHistory()
                    function.onResult("1")
                } catch (e: Exception) {
                    function.onResult("0")
                }
            }
        })

        // Requests READ_PHONE_STATE only when it is not yet granted; the reply is "1" as soon as
        // the request is made, before the user decides, and no reply is sent when the fragment has
        // no activity.
        webview.registerHandler("requestPermissions", object:WVJBWebView.WVJBHandler<Any, Any>{
            override fun handler(data: Any, function: WVJBWebView.WVJBResponseCallback<Any>) {
                try {
                    activity?.let {
                        val permission = ContextCompat.checkSelfPermission(
                            it,
                            Manifest.permission.READ_PHONE_STATE
                        )
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(
                                it,
                                arrayOf(Manifest.permission.READ_PHONE_STATE),
                                5
                            )
                        }
                        function.onResult("1")
                    }
                } catch (e: Exception) {
                    function.onResult("0")
                }
            }
        })

        webview.registerHandler("getEquipmentInformation", EquipmentInfoHandler)
    }

    private fun goIndexUrl(url: String): String {
        var netWorkUrl = url
        //如果包含了goIndex = true 直接返回url
        if (url.indexOf("goindex=true") > 0) {
            return netWorkUrl
        }
        //自带参数
        if (url.indexOf("?") > 0) {
            netWorkUrl += "&goindex=true"
        } else {
            netWorkUrl += "?goindex=true"
        }
        return netWorkUrl
    }

    private fun initWebView() {
        // Skips setup when the fragment is not attached.
        context ?: return
        // Drives the progress bar while pages load.
        webview.webChromeClient = ProgressChromeClient()

        val webSettings = webview.settings
        // Lets the page read local files, and keeps an application cache with normal cache rules.
        webSettings.allowFileAccess = true
        webSettings.setAppCacheEnabled(true)
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val bundle = arguments
        // Settings and the chrome client are in place before any URL is loaded.
        initWebView()
        if (TextUtils.isEmpty(url)) {
            // The argument URL is used only when the injected url is empty; the non-null
            // assertions are covered by the isEmpty check just above.
            if (!TextUtils.isEmpty(bundle?.getString("url"))) {
                webview.loadUrl(goIndexUrl(bundle!!.getString("url")!!))
            }
        } else {
            webview.loadUrl(goIndexUrl(url))
        }
        bundle?.let {
            // Callers can pass no_bar=true to show the page without the app bar.
            if (it.getBoolean("no_bar", false)) {
                app_bar.visibility = View.GONE
            }
        }

        // Handlers are registered after loadUrl has been called.
        registerJsHandlers()
    }

    /**
     * 处理返回键
     */
    override fun onBackPressed(): Boolean {
        // Returning true means the back press is handled here; false leaves it to the caller.
        val url = webview.url
        if (url?.startsWith("https://h5.webapp.example") == true) {
            // The page decides what back does: a reply of "0" makes the fragment pop its route,
            // and any other reply leaves navigation to the page.
            webview.callHandler("clickBack", null, object : WVJBWebView.WVJBResponseCallback<Any> {
                override fun onResult(data: Any) {
                    Log.d("back", data.toString())
                    if (data == "0") {
                        router.back()
                    }
                }
            })
            return true
        } else {
            return false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the WebView once the fragment's view is gone; the fragment does not use it
        // after this.
        webview.destroy()
    }

    override fun onPause() {
        super.onPause()
        // Pauses and resumes the WebView together with the fragment.
        webview.onPause()
    }

    override fun onResume() {
        super.onResume()
        webview.onResume()
    }

    /**
     * At 100 percent the progress view is hidden, and nothing in this class makes it visible again
     * for later loads.
     */
    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                progressView?.visibility = View.GONE
            } else {
                progressView?.setProgress(newProgress)
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    object PayByWxHandler: WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any, function: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                val type =  JSONObject(data.toString()).getString("type")
                if (!TextUtils.isEmpty(type)) {
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }


    /**
     * Expects {"key":..., "value":...} with both as strings; if either is missing, getString
     * throws and the reply is "0".
     */
    object SetValueHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any, function: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                val obj = JSONObject(data.toString())
                val sp = webValues()
                // apply() writes to disk in the background, so the reply "1" is sent before the
                // write finishes.
                sp.edit().apply {
                    putString(obj.getString("key"), obj.getString("value"))
                }.apply()
                function.onResult("1")
            } catch (t: Throwable) {
                t.printStackTrace()
                function.onResult("0")
            }
        }
    }

    object GetValueHandler : WVJBWebView.WVJBHandler<Any, Any> {
        override fun handler(data: Any, function: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                val obj = JSONObject(data.toString())
                val sp = webValues()
                // Returns the stored string, or "-1" when the key was never set; a malformed
                // request also gives "-1".
                function.onResult(sp.getString(obj.getString("key"), "-1"))
            } catch (t: Throwable) {
                t.printStackTrace()
                function.onResult("-1")
            }
        }
    }


    object CheckLoginHandler : WVJBWebView.WVJBHandler<Any, Any>{
        override fun handler(data: Any, function: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                // Replies with a Boolean rather than "1"/"0": true when the user is not a tourist.
                function.onResult((!IS_TOURIST))
            } catch (e: Exception) {
                function.onResult("0")
            }
        }
    }

    /**
     * Returns platform, version, token and device and account identifiers as one JSON string; only
     * a JSONException turns the reply into "0".
     */
    object EquipmentInfoHandler : WVJBWebView.WVJBHandler<Any, Any>{
        override fun handler(data: Any, function: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                val jsonObject = JSONObject()
                jsonObject.put("platform", "android")
                jsonObject.put("version", VERSION)
                jsonObject.put("token", configs.TokenHelper.getToken(BaseApplication.getApp()))
                jsonObject.put("android_device_id", ANDROID_ID)
                jsonObject.put("android_imei", IMEI)
                jsonObject.put("android_uuid", UUID)
                jsonObject.put("udi", UDI)
                jsonObject.put("uid", UID)
                jsonObject.put("app-id", APPID)
                function.onResult(jsonObject.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
                function.onResult("0")
            }
        }
    }

    /**
     * Stores the page's ticket time, given in seconds, as milliseconds under a key for each user:
     * "90" is stored as 90000 under "FREE_AD_TICKET_" plus the UID.
     */
    object SaveFreeAdTicketHandler: WVJBWebView.WVJBHandler<Any, Any>{
        override fun handler(data: Any, function: WVJBWebView.WVJBResponseCallback<Any>) {
            try {
                val obj = JSONObject(data.toString())
                if (obj.has("ticketTimestamp")) {
                    // A value that is not a whole number throws NumberFormatException, which the
                    // catch below turns into "0".
                    val freeAdTicketTimestamp = obj.getString("ticketTimestamp").toLong()
                    // Unlike setValue, this writes to the preferences returned by getSp(), not to
                    // webValues().
                    val sp = Kue.kue.getSp()
                    sp.edit().apply {
                        val key = "FREE_AD_TICKET_" + UID
                        val value = freeAdTicketTimestamp * 1000
                        putLong(key, value)
                    }.apply()
                    function.onResult("1")
                } else {
                    function.onResult("0")
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                function.onResult("0")
            }
        }
    }

    object PushUriHandler: WVJBWebView.WVJBHandler<Any, Any>{
        override fun handler(data: Any, function: WVJBWebView.WVJBResponseCallback<Any>) {
             try {
                val obj = JSONObject(data.toString())
                if (obj.has("url")) {
                    // The URL is parsed and turned back into a string before it is passed on to
                    // the router.
                    val uri = Uri.parse(obj.getString("url"))
                    KueRouter.pushUri(uri.toString())
                    function.onResult("1")
                } else {
                    function.onResult("0")
                }
            } catch (t: Throwable) {
                t.printStackTrace()
                function.onResult("0")
            }
        }
    }
}

/** The page's own values (setValue/getValue), kept apart from the app's preferences. */
private fun webValues() = BaseApplication.getApp().getSharedPreferences("mine_web_values", Context.MODE_PRIVATE)
