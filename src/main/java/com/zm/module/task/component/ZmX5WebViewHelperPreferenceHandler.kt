package com.zm.module.task.component

import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.TokenHelper
import configs.sp
import org.json.JSONObject

/**
 * Handler to get values from SharedPreferences.
 * Supports typed values with _int, _long, _boolean, _float suffixes.
 * Also handles SAVE_TOKEN key which returns token without Bearer prefix.
 * 从 SharedPreferences 获取值的处理器。
 * 支持带 _int、_long、_boolean、_float 后缀的类型化值。
 * 还处理 SAVE_TOKEN 键，返回去除 Bearer 前缀的 token。
 */
object ZmX5WebViewHelperPreferenceHandler : ZmX5WebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>) {
        try {
            val json = JSONObject(data.toString())
            val key = json.getString("key")
            
            val result: String = when {
                key == TokenHelper.KEY -> {
                    // Get token without Bearer prefix
                    // 获取去除 Bearer 前缀的 token
                    TokenHelper.getTokenWithoutBearer(BaseApplication.app)
                }
                key.endsWith("_int") -> {
                    Kue.kue.sp.getInt(key.substring(0, key.length - 4), 0).toString()
                }
                key.endsWith("_long") -> {
                    Kue.kue.sp.getLong(key.substring(0, key.length - 5), 0).toString()
                }
                key.endsWith("_boolean") -> {
                    Kue.kue.sp.getBoolean(key.substring(0, key.length - 8), false).toString()
                }
                key.endsWith("_float") -> {
                    Kue.kue.sp.getFloat(key.substring(0, key.length - 6), 0f).toString()
                }
                else -> {
                    Kue.kue.sp.getString(key, "-1")
                }
            }
            callback.onResult(result)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
