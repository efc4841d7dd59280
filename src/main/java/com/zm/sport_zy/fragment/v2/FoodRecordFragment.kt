/*
 * Hosts an H5 page in a bridge-enabled WebView, with a progress bar, a network-error view and a
 * first-visit user-agreement dialog that comes before the permission request. On first visibility
 * it handles the agreement dialog, subscribes to refresh and WeChat-bind events, sets up the
 * WebView through BridgeRegisterHelper, installs an error-reporting client, loads the url and
 * wires the retry click. A load error hides the WebView and shows clNetError. A retry or
 * RefreshEvent goes through refreshWebView, and ProgressWebChromeClient shows the WebView again
 * once loading completes. On the portal host, back presses are handed to the page's clickBack
 * handler.
 */
package com.zm.sport_zy.fragment.v2

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.common.util.LogUtils
import com.zm.module.walk.component.UserAgreementDialog
import com.zm.sport_zy.R
import com.zm.sport_zy.helper.BridgeRegisterHelper
import configs.H5
import configs.getSp
import app.reminder.ActionTracker
import events.RefreshEvent
import network.NetworkUtils
import kotlinx.android.synthetic.main.fragment_web_view.*
import livedata.WxBindStateLiveData
import timber.log.Timber
import wendu.webviewjavascriptbridge.WVJBWebView

class FoodRecordFragment : BaseFragment() {

    /**
     * One dialog instance per fragment, reused by showUserAgreementDialog, which dismisses it
     * first if it is already added.
     */
    private var userAgreementDialog = UserAgreementDialog.newInstance()

    /**
     * Filled by ARouter injection when that runs, otherwise H5.FOOD_RECORD; read once in
     * onFragmentFirstVisible.
     */
    @Autowired
    @JvmField
    var url: String = H5.FOOD_RECORD


    /**
     * 潜在的有危险的权限
     */
    private val requiredPermissions = arrayOf(
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_PHONE_STATE,
    )

    /*待请求的权限*/
    private var mPermissionList: MutableList<String> = mutableListOf()
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private val permissionRequestCode: Int = 200 //权限请求码

    /**
     * 检查并请求权限
     */
    private fun checkAndRequestPermission() {
        // Cleared so the list holds only what is missing now; e.g. with both storage permissions
        // granted, only READ_PHONE_STATE is requested.
        mPermissionList.clear() //先把权限缓存清空

        //判断哪些权限未授予
        for (permission in requiredPermissions) {
            val activity = activity
            // With no activity attached, nothing is added, so no request is made.
            if (activity != null && ContextCompat.checkSelfPermission(activity,
                    permission) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.tag("Tag265").d("checkSelfPermission permission=$permission")
                mPermissionList.add(permission)
            }
        }
        //判断是否为空，不为空 执行请求授权
        if (mPermissionList.isNotEmpty()) {
            // The fragment's own requestPermissions, so the result comes back to this fragment's
            // onRequestPermissionsResult.
            requestPermissions(mPermissionList.toTypedArray(), permissionRequestCode)
            LogUtils.tag("Tag265").d("requestPermissions permissions=$mPermissionList")
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // This layout supplies webview, app_bar, clNetError and progressView, which are used
        // through synthetic properties.
        return inflater.inflate(R.layout.fragment_web_view, container, false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            permissionRequestCode -> {
            } else -> {
        }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webview.destroy()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        showUserAgreementDialog()
        // Any emitted value reloads the page; the Boolean itself is ignored.
        RefreshEvent.subscribe(this, Observer<Boolean> {
            refreshWebView()
        })
        // 微信登陆
        WxBindStateLiveData.observe(this) { userInfo ->
            if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                // Checked only while resumed, so bind errors delivered in the background show no
                // snackbar.
                if (userInfo.errorCode != 0) {
                    snackbar(rootView, userInfo.errorMessage)
                }
            }
        }
        // The arguments are forwarded to loadUrl and also checked for the "no_bar" flag.
        val bundle = arguments
        val url = url
        // Runs before the client is set and the URL loads, so settings and the progress client are
        // in place for the first load.
        initWebView()
        // Both overloads are overridden, so either error callback switches to the error view; the
        // request-based one also fires for failed subresources.
        BridgeRegisterHelper.setWebViewClient(webview, object :
            WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                showErrorView()
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?,
            ) {
                showErrorView()
            }
        })
        LogUtils.tag("h5-urlTrack").i(url)
        BridgeRegisterHelper.loadUrl(webview,
            url,
            bundle,
        )
        if (bundle != null) {
            // A missing key defaults to false, which keeps the app bar.
            if (bundle.getBoolean("no_bar", false)) {
                app_bar.visibility = View.GONE
            }
        }

        initClicks()
    }

    fun refreshWebView() {
        // The WebView stays GONE here and becomes visible only when ProgressWebChromeClient
        // reports 100 with clNetError still hidden.
        clNetError.visibility = View.GONE
        progressView?.visibility = View.VISIBLE
        BridgeRegisterHelper.reload(webview)
    }

    override fun onPause() {
        super.onPause()
        webview.onPause()
    }

    override fun onResume() {
        super.onResume()
        webview.onResume()
    }


    override fun onBackPressed(): Boolean {
        // Returns true at once for this host; the fragment closes later, only if the page answers.
        // Other URLs return false so the caller handles back.
        if (webview.url?.startsWith("https://h5.portal.example") == true) {
            webview.callHandler("clickBack",
                null,
                object : WVJBWebView.WVJBResponseCallback<Any?> {
                    override fun onResult(data: Any?) {

                        // Any other reply, including null, leaves the back action to the page.
                        if (data == "0") {
                            router.back()

                        }
                    }
                })
            return true
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the bridge helper receives activity results for calls it started.
        BridgeRegisterHelper.onActivityResult(requestCode, resultCode, data)
    }

    private fun initWebView() {
        // Without a context, bridge setup and settings are skipped.
        context ?: return
        BridgeRegisterHelper.setup(this, webview, ProgressWebChromeClient())
        webview.settings.run {
            allowFileAccess = true
            setAppCacheEnabled(true)
            cacheMode = WebSettings.LOAD_DEFAULT
        }
    }

    private fun initClicks() {
        clNetError.setOnClickListener {
            ActionTracker.recordAction("user_action",
                listOf("null",
                    "off_network_page_click",
                    "null",
                    "null"))
            // With no network, a toast is shown and the error view stays.
            if (NetworkUtils.isAvailable()) {
                refreshWebView()
            } else {
                toast(R.string.tip_net_error)
            }
        }
    }

    /**
     * Inner class so it can reach the fragment's synthetic views.
     */
    inner class ProgressWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            if (newProgress == 100) {
                progressView?.visibility = View.GONE
            } else {
                progressView?.run {
                    setProgress(newProgress)
                }
            }
            // Restores a WebView that showErrorView hid, but only after refreshWebView cleared the
            // error view and loading finished; an error during the reload shows clNetError again
            // and keeps it hidden.
            if (webview != null
                && webview.visibility == View.GONE
                && clNetError.visibility == View.GONE
                && newProgress == 100) {
                webview?.visibility = View.VISIBLE
            }
            super.onProgressChanged(view, newProgress)
        }
    }

    private fun showErrorView() {
        ActionTracker.recordAction("user_action",
            listOf("null",
                "off_network_page_show",
                "null",
                "null"))
        clNetError.visibility = View.VISIBLE
        webview.visibility = View.GONE
    }

    private fun showUserAgreementDialog() {
        // Once the flag is set, the dialog is skipped and permissions are requested directly.
        if (getSp(Kue.kue).getBoolean("isShowedUserAgreement", false)) {
            checkAndRequestPermission()
            return
        }
        try {
            // Dismissed first so the same instance is never added twice.
            if (userAgreementDialog.isAdded) {
                userAgreementDialog.dismissAllowingStateLoss()
            }
            userAgreementDialog.setUserAgreementCallback {
                // hide() rather than dismiss, so opening the agreement page does not trigger the
                // dismiss callback and its permission request.
                userAgreementDialog.dialog?.hide()
                router.push("/module_mine/index/secrets",
                    mapOf("url" to H5.HW_USER_AGREEMENT))
            }
            userAgreementDialog.setPrivacyPolicyCallback {
                userAgreementDialog.dialog?.hide()
                router.push("/module_mine/index/secrets", mapOf("url" to H5.HW_PRIVACE_POLICY))
            }
            // Permissions are requested only after the dialog is dismissed.
            userAgreementDialog.setDismissCallback {
                checkAndRequestPermission()
            }

            // 放入首页弹框队列
            val fm = fragmentManager ?: return
            // Queued in the "main" dialog pool instead of shown directly; the pool decides when it
            // appears.
            DialogPoolManager.create("main").put(DialogPool.PriorityDialog(userAgreementDialog,
                "ZyHealthFragment",
                fm))
        } catch (throwable: Throwable) {
            // Any failure is only logged and the dialog is skipped.
            Timber.tag("ZyHealthFragment").d(throwable)
        }
    }


}
