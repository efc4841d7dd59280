/* Stand-in for the pay kit (paykit.api.core): the Alipay request, the signed order string the server made. */
package paykit.api.core.alipay

class AliPayParams {
    var orderInfo: String = ""
        private set

    fun setSign(sign: String) { orderInfo = sign }
}
