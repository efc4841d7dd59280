/*
 * Hosts a paid-membership web page on top of PayBrowser, reachable through an ARouter path. On
 * create it injects the entry source from the route arguments. In initView it registers a LoginJs
 * bridge named login with that source, forwards each true login event to the page through the
 * loginSuccessUpdate handler, and records a tracking event. After a successful payment it posts
 * the VIP status key and tracks it, and when the user state changes it goes back if the router
 * reports a VipFragment as last fragment.
 */
package com.zm.module.walk.vip

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.router.KueRouter
import com.zm.common.util.LogUtils
import com.zm.module.walk.R

import event.login.LoginEvent

import app.tracking.EventTracker


import selviria.pay.core.PayBrowser

@Route(path = "/module_walk/vip")
class VipFragment : PayBrowser() {

    /**
     * Keeps FROM_TYPE_3 when the route carries no comefrom value; the field must stay non-private
     * for ARouter to inject it.
     */
    @JvmField
    @Autowired(name = COMEFROM_KEY)
    var comeFrom: Int = FROM_TYPE_3

    companion object {
        const val FROM_TYPE_1 = 1
        const val FROM_TYPE_2 = 2
        const val FROM_TYPE_3 = 3
        const val FROM_TYPE_4 = 4
        const val COMEFROM_KEY = "comefrom"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // comeFrom has to be injected before initView reads it for the bridge and the tracking
        // event, otherwise both see the default.
        ARouter.getInstance().inject(this)
    }

    override fun createRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ViewGroup {
        val rootView = inflater.inflate(R.layout.fragment_vip, null) as ViewGroup
        return rootView
    }


    override fun initView() {
        super.initView()
        LogUtils.tag("VIP").d("url=${arguments?.getString("__url__") ?: ""}")
        // The bridge copies comeFrom at this point, so later changes to the field don't reach the
        // page.
        webView?.addJavascriptObject(LoginJs(comeFrom), "login")

        LoginEvent.observe(this, Observer<Boolean> {
            LogUtils.tag("VIP").d("执行loginSuccessUpdate ${it}")
            if (it) {
                // Only true events are forwarded, and the handler is called with no arguments.
                webView?.callHandler("loginSuccessUpdate", null as Array<Any>?)
            }
        })
        EventTracker.trackWithParam("vi_p", comeFrom.toString())
    }

    override fun onUserStateChanged() {
        super.onUserStateChanged()
        LogUtils.tag("VIP").d("onPayFinish")
        (context as AppCompatActivity?)?.let { KueRouter.setContext(it) }
        // KueRouter gets this fragment's activity just above, when context is set, before this
        // check and back() run.
        if (KueRouter.hasLastFragment(VipFragment::class.java)) {
            KueRouter.back()
        }

    }

    private fun postVipStatusChange() {
        LiveEventBus.get<Boolean>("vip_status_need_change")
            .post(true)
    }

    override fun notifyPaySuccess() {
        super.notifyPaySuccess()
        LogUtils.tag("VIP").d("onPaySuccess")
        // Posting this key lets other screens refresh VIP state without a direct reference to this
        // fragment.
        postVipStatusChange()
        EventTracker.trackParamsAlt("vi_po")
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
