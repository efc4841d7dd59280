/*
 * Typed Float channel on the LiveEventBus key "pay_success", looked up on each access.
 */
package pay.sdk.internal

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable

/**
 * 支付成功 入账事件
 */
object PaySuccessEvent : LiveEventDelegate<Float>() {
    override val observable: Observable<Float>
        get() = LiveEventBus.get("pay_success", Float::class.java)
}
