/*
 * Typed channel on the LiveEventBus key "pay_success_close" carrying PayCloseEvent values;
 * instance returns this same object.
 */
package pay.sdk.internal

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable

/**
 * 支付结束 事件
 */
object PayCloseEvents : LiveEventDelegate<PayCloseEvent>() {
    override val observable: Observable<PayCloseEvent>
        get() = LiveEventBus.get("pay_success_close", PayCloseEvent::class.java)

    val instance: LiveEventDelegate<PayCloseEvent> get() = this
}
