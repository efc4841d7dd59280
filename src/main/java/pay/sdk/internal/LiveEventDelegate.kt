/*
 * Implements the LiveEventBus Observable interface by forwarding each call to the Observable that
 * a subclass supplies. This lets an object act as a typed event channel while post goes through
 * postInternal.
 */
package pay.sdk.internal

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.core.Observable

/**
 * 委托给真正的LiveEvent
 */
abstract class LiveEventDelegate<T> : Observable<T> {
    /**
     * Read on every forwarded call; the subclasses shown return it from a getter, so the bus
     * lookup repeats on each use.
     */
    abstract val observable: Observable<T>

    fun postInternal(value: T) {
        observable.post(value)
    }

    override fun broadcast(value: T) = observable.broadcast(value)

    override fun broadcast(value: T, foreground: Boolean, onlyInApp: Boolean) =
        observable.broadcast(value, foreground, onlyInApp)

    override fun postAcrossProcess(value: T) = observable.postAcrossProcess(value)

    override fun postAcrossApp(value: T) = observable.postAcrossApp(value)

    override fun observe(owner: LifecycleOwner, observer: Observer<T>) =
        observable.observe(owner, observer)

    override fun observeForever(observer: Observer<T>) = observable.observeForever(observer)

    override fun observeSticky(owner: LifecycleOwner, observer: Observer<T>) =
        observable.observeSticky(owner, observer)

    override fun observeStickyForever(observer: Observer<T>) =
        observable.observeStickyForever(observer)

    /**
     * post is routed through postInternal instead of being forwarded directly; postDelay,
     * postOrderly and the broadcast methods bypass postInternal.
     */
    override fun post(value: T) = postInternal(value)

    override fun postDelay(value: T, delay: Long) = observable.postDelay(value, delay)

    override fun postDelay(sender: LifecycleOwner?, value: T, delay: Long) =
        observable.postDelay(sender, value, delay)

    override fun postOrderly(value: T) = observable.postOrderly(value)

    override fun removeObserver(observer: Observer<T>) = observable.removeObserver(observer)
}
