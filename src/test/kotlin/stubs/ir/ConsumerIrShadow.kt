/*
 * Stands in for the phone's IR emitter (android.hardware.ConsumerIrManager) under Robolectric, which has no
 * consumer_ir service. Tests install it with @Config(shadows = [ConsumerIrShadow::class]); it reports an emitter
 * (hasEmitter) and keeps every transmit(frequency, pattern) in [sent], so a run can read what went out.
 */
package stubs.ir

import android.content.Context
import android.hardware.ConsumerIrManager
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.Resetter

@Implements(ConsumerIrManager::class)
class ConsumerIrShadow {
    /** One transmission: carrier frequency in hertz and the on/off durations in microseconds. */
    class Sent(val frequency: Int, val pattern: IntArray)

    @Implementation
    protected fun __constructor__(context: Context) {
    }

    @Implementation
    fun hasIrEmitter(): Boolean = hasEmitter

    @Implementation
    fun transmit(carrierFrequency: Int, pattern: IntArray) {
        sent.add(Sent(carrierFrequency, pattern.copyOf()))
    }

    companion object {
        /** Whether the phone reports an IR emitter. */
        @JvmStatic
        var hasEmitter = true

        /** What was transmitted, oldest first. */
        @JvmStatic
        val sent: MutableList<Sent> = mutableListOf()

        @Resetter
        @JvmStatic
        fun reset() {
            hasEmitter = true
            sent.clear()
        }
    }
}
