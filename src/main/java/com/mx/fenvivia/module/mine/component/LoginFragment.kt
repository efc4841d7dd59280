/*
 * Login screen: both login buttons are gated on the agreement checkbox, the agreement and policy
 * links open the secrets route, and results come back through the activity-scoped user-info view
 * model and the LoginLiveData spinner state. onCreateView creates the IWXAPI instance before the
 * view exists. Listeners and observers are attached once, on first visibility.
 */
package com.mx.fenvivia.module.mine.component

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.fenvivia.module.mine.R
import com.mx.fenvivia.module.mine.helper.WxPayHelper
import com.mx.fenvivia.module.mine.viewmodel.UserInfoViewModel
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.util.ToastUtils

import app.reminder.ActionTracker

import configs.Constants
import configs.H5

import livedata.LoginLiveData

/**
 * initView compares the current route against this same path, so changing it here means changing it
 * there too.
 */
@Route(path = "/module_mine/index/login")
class LoginFragment : BaseFragment() {

    var from: String? = null
    lateinit var iwxapi: IWXAPI

    /**
     * Scoped to the activity from BaseActivity.getActivity(), so every fragment that asks that
     * activity's provider gets the same instance and userInfoBus.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(BaseActivity.getActivity()).get(UserInfoViewModel::class.java)
    }

    /**
     * Runs only from onFragmentFirstVisible, so listeners and observers are registered once;
     * requireView() throws if the view is not yet created.
     */
    private fun initView() {
        requireView().findViewById<TextView>(R.id.show_user).setOnClickListener {
            // DYNAMIC_REVIEW_STATE picks the HW_ page; both branches push the same route and
            // differ only in the url argument.
            if (Constants.DYNAMIC_REVIEW_STATE)
                router.push("/module_mine/index/secrets", mapOf("url" to H5.HW_USER_AGREEMENT))
            else
                router.push("/module_mine/index/secrets", mapOf("url" to H5.USER_AGREEMENT))
        }
        requireView().findViewById<TextView>(R.id.show_mis).setOnClickListener {
            if (Constants.DYNAMIC_REVIEW_STATE)
                router.push("/module_mine/index/secrets", mapOf("url" to H5.HW_PRIVACE_POLICY))
            else
                router.push("/module_mine/index/secrets", mapOf("url" to H5.PRIVACE_POLICY))
        }

        requireView().findViewById<Toolbar>(R.id.toolbar)?.setNavigationOnClickListener { router.back() }
        requireView().findViewById<TextView>(R.id.login_by_wx).setOnClickListener {
            // Neither login path starts until the checkbox is ticked; otherwise a toast is shown
            // and the click ends here.
            if (!requireView().findViewById<CheckBox>(R.id.check_view).isChecked) {
                ToastUtils.toast("\u8bf7\u9605\u8bfb\u5e76\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u548c\u300a\u9690\u79c1\u653f\u7b56\u300b")
                return@setOnClickListener
            }
            wechatLogin()
        }
        requireView().findViewById<TextView>(R.id.button_login).setOnClickListener {
            // Same checkbox gate as the other login button.
            if (!requireView().findViewById<CheckBox>(R.id.check_view).isChecked) {
                ToastUtils.toast("\u8bf7\u9605\u8bfb\u5e76\u540c\u610f\u300a\u7528\u6237\u534f\u8bae\u300b\u548c\u300a\u9690\u79c1\u653f\u7b56\u300b")
                return@setOnClickListener
            }
            router.push("/module_mine/index/phonelogin")
        }
        viewModel.userInfoBus.observe(this, {
            // The bus is shared across the activity, so results arriving while this fragment is
            // not resumed are dropped, and the spinner is left as it is.
            if (this@LoginFragment.lifecycle.currentState != Lifecycle.State.RESUMED) {
                return@observe
            }
            requireView().findViewById<ProgressBar>(R.id.progressbar_loading).visibility = View.GONE
            if (it.errorCode == 0) {
                // The screen closes only for errorCode 0 with member 1; any other member value
                // just hides the spinner. The success action is recorded only when a from argument
                // was passed.
                if (it.member == 1) {
                    router.back()
                    val from = arguments?.getString("from")
                    if (from != null) {
                        ActionTracker.recordAction("user_action", listOf("login", "login_success", "null", "null", from))
                    }
                }
            } else if (!TextUtils.isEmpty(it.errorMessage) && it.errorMessage != null) {
                // A non-empty error message is only logged, and only while this route is current;
                // the user sees no message.
                if (router.getCurrentLocation() == "/module_mine/index/login")
                    Log.d("LoginError", it.errorMessage!!)
            }
        })
        LoginLiveData.loginState.observe(this, {
            when (it) {
                // 0 shows the spinner; any other value hides it.
                0 -> requireView().findViewById<ProgressBar>(R.id.progressbar_loading).visibility = View.VISIBLE
                else -> requireView().findViewById<ProgressBar>(R.id.progressbar_loading).visibility = View.GONE
            }
        })
    }

    /**
     * iwxapi is lateinit, so this must run before wechatLogin; onCreateView calls it before any
     * listener exists.
     */
    private fun regToWx() {
        //获取IWXAPI的实例
        iwxapi = WxPayHelper.createApi()
    }

    /**
     * Without the client app installed it shows a toast and returns. Otherwise it sends a SendAuth
     * request with the snsapi_userinfo scope and a fixed state, and it handles no response itself.
     */
    private fun wechatLogin() {
        if (!iwxapi.isWXAppInstalled) {
            Toast.makeText(
                context, "\u60a8\u8fd8\u672a\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "app_xxykq"
        iwxapi.sendReq(req)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // 获取IWXAPI的实例
        regToWx()
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Closes any open soft keyboard so it does not stay up after the view is gone.
        closeSoftInput()
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
    }
}
