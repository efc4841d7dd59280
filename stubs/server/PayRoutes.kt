/*
 * Part of the stand-in app server (see AppServer.kt): the pay paths of PayApi, answered from this object's
 * state. An order is created unpaid (status 0) and stays so: common/order/query reports status 3 only for an
 * order a test has marked with [PayRoutes.markPaid].
 */
package server

import java.security.MessageDigest
import java.util.UUID

object PayRoutes {
    class Order(
        val orderNo: String, val payWay: Int, val price: Float, val title: String, val from: String,
        val orderType: Int, val orderTypeId: Int
    ) {
        /** 0 unpaid, 3 paid. */
        var status: Int = 0
    }

    /** The WeChat app id the server answers in an order ("" lets the app use its own). */
    var wxAppId = ""
    private var nextOrder = 1
    val orders: MutableMap<String, Order> = linkedMapOf()

    /** The last order created, or null. */
    val lastOrder: Order? get() = orders.values.lastOrNull()

    /** Marks [orderId] paid; only a test calls this. */
    fun markPaid(orderId: String) {
        (orders[orderId] ?: throw IllegalArgumentException("no order $orderId")).status = 3
    }

    fun reset() { orders.clear() }

    private fun hex(s: String): String =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    fun register() {
        AppServer.on("common/order/submit") { req ->
            val price = req.param("price")?.toFloatOrNull() ?: 0f
            val payWay = req.param("pay_way")?.toDoubleOrNull()?.toInt() ?: 0
            if (price <= 0f) throw ApiError(1, "订单金额错误")
            if (payWay != 1 && payWay != 3) throw ApiError(1, "不支持的支付方式")
            val order = Order(
                "P" + System.currentTimeMillis() + "%04d".format(nextOrder++), payWay, price,
                req.param("title_body") ?: "", req.param("from") ?: "",
                req.param("order_type")?.toDoubleOrNull()?.toInt() ?: 0, req.param("order_type_id")?.toDoubleOrNull()?.toInt() ?: 0
            )
            orders[order.orderNo] = order
            val timestamp = System.currentTimeMillis() / 1000
            val nonce = UUID.randomUUID().toString().replace("-", "")
            val prepayId = "wx" + order.orderNo
            val sign = if (payWay == 3) {
                val content = "biz_content={\"out_trade_no\":\"${order.orderNo}\",\"total_amount\":\"${order.price}\",\"subject\":\"${order.title}\"}" +
                    "&method=alipay.trade.app.pay&timestamp=$timestamp"
                "$content&sign=${hex(content)}"
            } else hex("$wxAppId$prepayId$nonce$timestamp")
            mapOf(
                "status" to 0, "msg" to "", "app_id" to wxAppId, "partner_id" to "1900000109", "prepay_id" to prepayId,
                "package" to "Sign=WXPay", "timestamp" to timestamp, "sign" to sign, "order_no" to order.orderNo, "nonce_str" to nonce
            )
        }
        AppServer.on("common/order/query") { req ->
            val order = orders[req.param("order_no")] ?: throw ApiError(1, "订单不存在")
            mapOf("status" to order.status, "msg" to if (order.status == 3) "支付成功" else "未支付", "order_no" to order.orderNo)
        }
    }
}
