package com.mx.fenvivia.module.mine.helper

import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zm.common.BaseApplication

/**
 * 微信 OpenSDK 的入口：创建并注册 IWXAPI（登录和绑定共用）。
 */
object WxPayHelper {
    const val APP_ID = "YOUR_WX_APP_ID"

    fun createApi(): IWXAPI {
        // no signature check of the installed WeChat client (the app id is a placeholder)
        val api = WXAPIFactory.createWXAPI(BaseApplication.app, APP_ID, false)
        api.registerApp(APP_ID)
        return api
    }
}
