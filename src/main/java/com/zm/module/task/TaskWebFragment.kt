/*
 * Hosts a task page in a ZmX5WebView and wires the page's JavaScript calls to native handlers.
 * onViewCreated finds the views, sets up the web view, may show the title bar, registers every
 * handler and only then loads the url argument. The calendar handlers ask for both calendar
 * permissions through one shared RxPermissions and pass the answers to their result handlers. Back
 * presses walk the web view's history first, and resume, pause and refresh reach the web view only
 * once it is set.
 */
package com.zm.module.task

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseFragment
import com.zm.module.task.component.CalendarPermissionResult
import com.zm.module.task.component.CalendarPromptCoroutine
import com.zm.module.task.component.InviteCodeHandler
import com.zm.module.task.component.NoOpHandler
import com.zm.module.task.component.PermissionErrorHandler
import com.zm.module.task.component.ShowAdHandler
import com.zm.module.task.component.SignInHandler
import com.zm.module.task.component.TokenPreferenceHandler
import com.zm.module.task.component.ZmX5WebView
import com.zm.module.task.component.ZmX5WebViewHelperCalendarPermissionHandler
import com.zm.module.task.component.ZmX5WebViewHelperInviteHandler
import com.zm.module.task.component.ZmX5WebViewHelperNoOpHandler
import com.zm.module.task.component.ZmX5WebViewHelperPermissionErrorLogger
import com.zm.module.task.component.ZmX5WebViewHelperPreferenceHandler
import com.zm.module.task.component.showCalendarPrompts
import com.zm.module.task.viewmodel.GameViewModel
import permission.PermissionHelper
import service.ITaskFragment
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * The task web page: /module_task/index and /module_task/active (tabs), /module_task/page and /module_task/x5page
 * (pushed with "url"; x5page also with "title" and "show_toolbar"). Loads its url in the module's web view and
 * registers every JS handler of the task module on it, one name each.
 */
class TaskWebFragment : BaseFragment(), ITaskFragment {
    /**
     * Assigned with =, not delegated with by, so the invite handlers receive the Lazy itself and
     * the ViewModelProviders lookup runs only when its value is read.
     */
    private val gameViewModel = lazy { ViewModelProviders.of(this).get(GameViewModel::class.java) }
    /**
     * Made on first use, bound to this fragment, and shared by both calendar requests and their
     * result handlers.
     */
    private val rxPermissions by lazy { RxPermissions(this) }
    lateinit var webview: ZmX5WebView
    lateinit var root: FrameLayout

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.task_fragment_web, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        root = view.findViewById(R.id.task_root)
        webview = view.findViewById(R.id.task_webview)
        webview.settings.domStorageEnabled = true
        // A default WebViewClient keeps the links the page follows inside this view instead of
        // handing them to a browser.
        webview.webViewClient = WebViewClient()
        // Compares the string form, so both a Boolean true (push params) and the String "true" (a
        // pushUri query) show the title; a missing title shows as empty.
        if (arguments?.get("show_toolbar")?.toString() == "true") {
            view.findViewById<TextView>(R.id.task_tv_title).apply {
                visibility = View.VISIBLE
                text = arguments?.getString("title") ?: ""
            }
        }
        // Handlers are registered before loadUrl, so they are in place before the page can call
        // them.
        registerHandlers()
        arguments?.getString("url")?.let { webview.loadUrl(it) }
    }

    private fun registerHandlers() {
        webview.registerHandler("bindInviteCode", InviteCodeHandler(gameViewModel))
        webview.registerHandler("invite", ZmX5WebViewHelperInviteHandler(gameViewModel))
        webview.registerHandler("getValue", TokenPreferenceHandler)
        webview.registerHandler("getPreference", ZmX5WebViewHelperPreferenceHandler)
        webview.registerHandler("signIn", SignInHandler(this, webview))
        webview.registerHandler("showAd", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
                // A new ShowAdHandler per call, given the fragment and the root container, with
                // the JS data in its string form.
                ShowAdHandler(this@TaskWebFragment, root)(data.toString())
            }
        })
        webview.registerHandler("noOp", NoOpHandler)
        webview.registerHandler("x5NoOp", ZmX5WebViewHelperNoOpHandler)
        // calendar: ask both calendar permissions; the result callback sets the two daily reminders
        webview.registerHandler("requestCalendarPermission", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
                // requestEach emits one result per permission; buffer(2) gathers the read and
                // write results into one list, so the result handler sees both together.
                rxPermissions.requestEach(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR).buffer(2)
                    .subscribe({ CalendarPermissionResult(rxPermissions)(it) }, { PermissionErrorHandler(it) })
            }
        })
        webview.registerHandler("x5RequestCalendarPermission", object : ZmX5WebView.WVJBHandler<Any, Any> {
            // The x5 twin of the handler above, through ZmX5WebView's own handler interface, whose
            // data and callback may be null.
            override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
                rxPermissions.requestEach(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR).buffer(2)
                    .subscribe({ ZmX5WebViewHelperCalendarPermissionHandler(rxPermissions)(it) }, { ZmX5WebViewHelperPermissionErrorLogger(it) })
            }
        })
        // the reminders again, only while both calendar permissions are held
        webview.registerHandler("updateCalendarPrompts", object : WVJBWebView.WVJBHandler<Any, Any> {
            override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
                if (calendarGranted()) CalendarPromptCoroutine()()
            }
        })
        webview.registerHandler("x5ShowCalendarPrompts", object : ZmX5WebView.WVJBHandler<Any, Any> {
            // The x5 twin of updateCalendarPrompts, calling showCalendarPrompts directly.
            override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
                if (calendarGranted()) showCalendarPrompts()
            }
        })
    }

    private fun calendarGranted(): Boolean {
        // False once the fragment is detached from its activity.
        val activity = activity ?: return false
        return PermissionHelper.hasPermission(activity, PermissionHelper.readCalendarPermission()) &&
            PermissionHelper.hasPermission(activity, PermissionHelper.writeCalendarPermission())
    }

    override fun refresh() {
        // The isInitialized check lets the host call refresh before onViewCreated has set webview,
        // where reading the lateinit field would throw.
        if (this::webview.isInitialized) webview.reload()
    }

    override fun onBackPressed(): Boolean {
        // True tells the caller the press was used for a web history step; at the first page,
        // false lets the router leave the page.
        if (this::webview.isInitialized && webview.canGoBack()) {
            webview.goBack()
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        // Forwards the fragment's resume to the web view after BaseFragment's visibility
        // bookkeeping in super; onPause below does the same for pausing.
        if (this::webview.isInitialized) webview.onResume()
    }

    override fun onPause() {
        super.onPause()
        if (this::webview.isInitialized) webview.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        webview.destroy()
    }
}
