/*
 * Receives WeChat SDK callbacks and finishes once each is handled, or at once when the intent is
 * not one the SDK recognises. Only authorization answers do work. A successful code goes to the
 * UserInfoViewModel of BaseActivity.getActivity(), so it lands on whichever BaseActivity is in
 * front.
 */
package com.mx.fenvivia.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.mx.fenvivia.module.mine.helper.WxPayHelper
import com.mx.fenvivia.module.mine.service.MineService
import com.mx.fenvivia.module.mine.viewmodel.UserInfoViewModel
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.zm.common.BaseActivity
import com.zm.common.util.ToastUtils

/**
 * 微信回调页：把 SendAuth 授权码交给 UserInfoViewModel，登录页的请求走 loginByWechat，
 * 个人中心的绑定请求（state = MineService.WX_BIND_STATE）走 bindWechat。
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WxPayHelper.createApi()
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the new callback when this instance is reused.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    /**
     * Requests sent from WeChat to the app are not handled; the page just closes.
     */
    override fun onReq(req: BaseReq?) {
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        if (resp is SendAuth.Resp) {
            // An OK result without a code falls through to the generic failure toast.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK && !resp.code.isNullOrEmpty()) {
                val viewModel = ViewModelProviders.of(BaseActivity.getActivity()).get(UserInfoViewModel::class.java)
                // Any other state, including the login page's, goes to login.
                if (resp.state == MineService.WX_BIND_STATE) {
                    viewModel.bindWechat(resp.code, MineService.WX_BIND_TYPE)
                } else {
                    viewModel.loginByWechat(resp.code)
                }
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils.toast("已取消微信授权")
            } else {
                ToastUtils.toast("微信授权失败")
            }
        }
        finish()
    }
}
