/*
 * Holds the application context, pay app id and PayApi client as static state; init must run
 * before api(), wxAppId() or any reader of these lateinit fields.
 */
package pay.sdk

import android.annotation.SuppressLint
import android.content.Context
import base.net.http.api.HttpApi
import pay.sdk.internal.PayApi

@SuppressLint("StaticFieldLeak")
object PaySdk {
    @JvmStatic
    lateinit var context: Context
    @JvmStatic
    lateinit var payApi: PayApi
    @JvmStatic
    lateinit var PAY_APP_ID: String
    fun init(context: Context, payAppId: String, httpApi: HttpApi, host: String) {
        // The application context is stored rather than the caller's, so this static field does
        // not keep an Activity alive.
        this.context = context.applicationContext
        PAY_APP_ID = payAppId
        payApi = httpApi.getApi(PayApi::class.java, host)

    }

    fun api(): PayApi = payApi

    fun wxAppId(): String = PAY_APP_ID

    @JvmStatic
    fun setUp() {
    }

    @JvmStatic
    fun tearDown() {
    }

    @JvmStatic
    fun reset() {

    }
}
