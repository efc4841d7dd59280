/*
 * Exposes the PaySuccessEvent channel as a static property for Java callers.
 */
package pay.sdk.internal

object PaySuccessEvents {
    /**
     * 支付成功 事件
     */
    @JvmStatic
    val floatSuccessEvents: LiveEventDelegate<Float>
        get() = PaySuccessEvent
}
