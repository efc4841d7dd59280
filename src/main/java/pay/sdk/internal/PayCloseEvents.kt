package pay.sdk.internal

import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.Observable

/**
 * 支付结束 事件
 */
object PayCloseEvents : LiveEventDelegate<PayInEvent>() {
    /**
     * Poster and observers must share this key and type to meet.
     */
    override val observable: Observable<PayInEvent>
        get() = LiveEventBus.get("pay_success_close", PayInEvent::class.java)

    val instance: LiveEventDelegate<PayInEvent> get() = this
}
