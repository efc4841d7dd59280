/*
 * Exposes a bridge object whose annotated methods a WebView page can call. They report the entry
 * source given at construction, open the login page or go back through KueRouter, check the stored
 * online user and announce a VIP status change, return a JSON block of app and device identifiers,
 * and open an agreement page for a URL the page sends. Every method takes a message argument from
 * the page, but only goTo reads it.
 */
package com.zm.module.walk.vip

import android.webkit.JavascriptInterface

import com.alibaba.android.arouter.launcher.ARouter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.fenvivia.module.mine.repository.UserDatabaseHelper
import com.zm.common.BaseApplication
import com.zm.common.router.KueRouter

import configs.Constants
import configs.TokenHelper

import timber.log.Timber

import org.json.JSONException
import org.json.JSONObject

/**
 * comeFrom is fixed per instance, so the page always reads the value the hosting screen passed
 * when it registered this bridge.
 */
class LoginJs(private val comeFrom: Int) {
    private val logTag: String = "VIP"

    @JavascriptInterface
    fun getFrom(msg: Any): Int {
        Timber.tag(logTag).d("comefrom=$comeFrom")
        return comeFrom
    }

    @JavascriptInterface
    fun doLogin(msg: Any) {
        Timber.tag(logTag).d("doLogin")
        KueRouter.push("/module_mine/index/login")
    }

    @JavascriptInterface
    fun goBack(msg: Any) {
        Timber.tag(logTag).d("goBack")
        KueRouter.back()
    }

    @JavascriptInterface
    fun isLogin(msg: Any): Boolean {
        //如果返回值判断为已登录时 需要重置vip
        val onlineUser =
            UserDatabaseHelper.instance.userDatabase.userInfoDao().onlineUser
        // A null user counts as logged out, and so does a stored user whose member field is 0; in
        // both cases nothing is posted.
        val loginSuccess = onlineUser != null && onlineUser.member != 0
        Timber.tag(logTag).d("isLogin=$loginSuccess")
        if (loginSuccess) {
            // VipFragment posts this same key after a successful payment, so observers react the
            // same way to either source.
            LiveEventBus.get<Boolean>("vip_status_need_change")
                .post(true)
        }
        return loginSuccess
    }


    @JavascriptInterface
    fun getEquipmentInformation(msg: Any): String {
        try {
            val jsonOBJ = JSONObject()
            jsonOBJ.put("platform", "android")
            jsonOBJ.put("version", Constants.VERSION)
            // The token is read from the application context each time the page asks, not cached
            // here.
            jsonOBJ.put(
                "token",
                TokenHelper.getToken(BaseApplication.app)
            )
            jsonOBJ.put("android_device_id", Constants.ANDROID_ID)
            jsonOBJ.put("android_imei", Constants.IMEI)
            jsonOBJ.put("android_uuid", Constants.UUID)
            jsonOBJ.put("udi", Constants.UDI)
            jsonOBJ.put("uid", Constants.UID)
            jsonOBJ.put("qid", Constants.QID)
            jsonOBJ.put("app_id", Constants.APPID)
            return jsonOBJ.toString()
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Only reached when a put throws JSONException, so the page gets the string "0" instead of
        // a JSON object.
        return "0"
    }

    @JavascriptInterface
    fun goTo(msg: Any) {
        // runCatching swallows a malformed payload, so bad JSON from the page opens nothing and
        // doesn't throw back into the bridge.
        runCatching {
            val json = JSONObject(msg.toString())
            val url = json.optString("url")

            Timber.tag(logTag).d("url=$url")
            // optString returns an empty string when the key is absent, which this check skips.
            if (!url.isNullOrEmpty()) {

                ARouter.getInstance()
                    .build("/module_mine/index/secrets_hw")
                    .withString("url", url)
                    .withString("title", "付费会员服务协议")
                    .navigation()
            }
        }
    }
}
