/*
 * Bridge handler that reads the JSON field "key" from the request and answers with one stored
 * value as a string. The token key returns the token without its bearer prefix. Other keys read
 * shared preferences, and the key's suffix picks the value type. A failure anywhere is caught and
 * printed, and no reply is sent.
 */
package com.zm.module.task.component

import com.zm.common.BaseApplication
import com.zm.common.Kue
import configs.TokenHelper
import configs.sp
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object TokenPreferenceHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        // Bad JSON, a missing "key" field or a read error all fall to the catch, so the page gets
        // no result.
        try {
            val key: String = JSONObject(data.toString()).getString("key")
            val value: String
            if (key == TokenHelper.KEY) {
                value = TokenHelper.getTokenWithoutBearer(BaseApplication.app)
            } else {
                // The suffix is cut off before the lookup. For example, "coins_int" reads the int
                // "coins", which gives "0" if it is missing.
                if (key.endsWith("_int")) {
                    value =
                        Kue.kue.sp.getInt(key.substring(0, key.length - 4), 0)
                            .toString()
                } else if (key.endsWith("_long")) {
                    value =
                        Kue.kue.sp.getLong(key.substring(0, key.length - 5), 0).toString()
                } else if (key.endsWith("_boolean")) {
                    // A missing boolean gives "false"; a missing float gives "0.0".
                    value =
                        Kue.kue.sp.getBoolean(key.substring(0, key.length - 8), false)
                            .toString()
                } else if (key.endsWith("_float")) {
                    value =
                        Kue.kue.sp.getFloat(key.substring(0, key.length - 6), 0.0F)
                            .toString()
                } else {
                    // A key with no known suffix is read as a string with "-1" as the default.
                    value = Kue.kue.sp.getString(key, "-1")
                }
            }
            callback.onResult(value)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
