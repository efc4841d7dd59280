/*
 * Creates and registers the WeChat IWXAPI client with PaySdk.PAY_APP_ID on the first isWxInstalled
 * call, so PaySdk.init must have run before that call.
 */
package pay.sdk.internal

import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import pay.sdk.PaySdk

object WxPayHelper {
    lateinit var api: IWXAPI

    private fun initApi(context: Context) =
        apply {
            api = WXAPIFactory.createWXAPI(context, PaySdk.PAY_APP_ID, false)
            api.registerApp(PaySdk.PAY_APP_ID)
        }

    /**
     * 微信是否安装
     */
    fun isWxInstalled(): Boolean {
        // Later calls reuse the one client that was already created and registered.
        if (!this::api.isInitialized) {
            initApi(PaySdk.context)
        }
        return api.isWXAppInstalled
    }
}
