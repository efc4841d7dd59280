/*
 * Routed IMineService. initUserTemp runs the repository's tourist-account call on the IO
 * dispatcher, and wechatLogin starts a WeChat authorization tagged WX_BIND_STATE, which
 * WXEntryActivity routes to binding. saveUserInfo copies the user's fields into Constants and
 * TokenHelper for later requests.
 */
package com.mx.fenvivia.module.mine.service

import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.fenvivia.module.mine.helper.WxPayHelper
import com.mx.fenvivia.module.mine.viewmodel.UserInfoViewModel
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zm.common.BaseApplication
import com.zm.common.util.ToastUtils
import configs.Constants
import configs.TokenHelper
import data.UserInfoEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import service.IMineService

/**
 * 我的模块对外服务（/mine/service）：游客账号初始化、个人中心的微信绑定，以及保存当前用户。
 */
@Route(path = "/mine/service")
class MineService : IMineService {

    companion object {
        /** 微信授权请求的 state：登录页发 "app_xxykq"，个人中心绑定发这个，WXEntryActivity 据此区分。 */
        const val WX_BIND_STATE = "app_xxykq_bind"

        /** 绑定微信时 common/bind/wx 的 type。 */
        const val WX_BIND_TYPE = "1"

        /**
         * 保存当前用户：token、uid、游客标记等写进 Constants / TokenHelper，之后的请求带上它们。
         */
        fun saveUserInfo(info: UserInfoEntity) {
            // A null or empty token keeps the saved token; the other fields are overwritten on
            // each call.
            if (!info.token.isNullOrEmpty()) TokenHelper.saveToken(BaseApplication.app, info.token)
            Constants.UID = info.id.toString()
            // Any member value other than 1, including 0, counts as tourist.
            Constants.IS_TOURIST = info.member != 1
            Constants.SEX = info.sex
            Constants.INVITE_CODE = info.invite_code ?: ""
        }

        fun setUserInfo(info: UserInfoEntity) = saveUserInfo(info)
    }

    /** 重新获取游客账号；网络和数据库在 IO 线程完成。 */
    override suspend fun initUserTemp(): Boolean = withContext(Dispatchers.IO) {
        UserInfoViewModel.getRepository().initUserTemp()
    }

    /** 个人中心“微信”行：发起微信授权，回调在 WXEntryActivity 里按 state 走绑定。 */
    override fun wechatLogin() {
        val api = WxPayHelper.createApi()
        // Without the client, only a toast is shown and no request is sent.
        if (!api.isWXAppInstalled) {
            ToastUtils.toast("您还未安装微信客户端")
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = WX_BIND_STATE
        api.sendReq(req)
    }
}
