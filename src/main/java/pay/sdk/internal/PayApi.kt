/*
 * Declares the Retrofit POST endpoints for payments: a paid-status query, order creation from a
 * PayModel, and order lookup by an Order; PaySdk.init builds the implementation through
 * HttpApi.getApi.
 */
package pay.sdk.internal

import selviria.pay.core.extra.BaseModel
import selviria.pay.core.extra.Order
import selviria.pay.core.extra.PayModel
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import web.ApiCall

interface PayApi {

    /**
     * 查询用户是否支付
     */
    @POST("api/user/payed")
    fun queryPayed(): ApiCall<JSONObject>?

    @POST("common/order/submit")
    fun createOrder(@Body model: PayModel): ApiCall<BaseModel<Order>>?

    @POST("common/order/query")
    fun queryOrder(@Body model: Order): ApiCall<JSONObject>?
}
