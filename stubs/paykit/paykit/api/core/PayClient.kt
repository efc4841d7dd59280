/*
 * Stand-in for the pay kit (paykit.api.core, not served by any registry). The real kit opens the WeChat or
 * Alipay app and reports when the user comes back from it. Here there is no wallet app and nothing is
 * charged: each request is kept in [requests], and the kit reports the wallet step as returned (onSuccess
 * with an empty result) on the main thread. Whether the order is paid is only the server's answer to the
 * order query, which stays unpaid unless a test marks the order paid.
 */
package paykit.api.core

import android.app.Activity
import android.os.Handler
import android.os.Looper
import paykit.api.core.alipay.AliPayParams
import paykit.api.core.callback.PayCallback
import paykit.api.core.wechat.WxPayParams
import java.util.concurrent.CopyOnWriteArrayList

object PayClient {
    /** The params (AliPayParams or WxPayParams) of every payment handed to the kit, in order. */
    @JvmField
    val requests = CopyOnWriteArrayList<Any>()
    private val main by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun pay(params: AliPayParams, activity: Activity?, callback: PayCallback) = start(params, callback)

    @JvmStatic
    fun pay(params: WxPayParams, activity: Activity?, callback: PayCallback) = start(params, callback)

    private fun start(params: Any, callback: PayCallback) {
        requests.add(params)
        main.post { callback.onSuccess("") }
    }
}
