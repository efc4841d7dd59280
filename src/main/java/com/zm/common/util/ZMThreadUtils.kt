package com.zm.common.util

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** Work off the main thread. */
object ZMThreadUtils {
    private val scheduler: ScheduledExecutorService by lazy { Executors.newSingleThreadScheduledExecutor() }

    /** Runs [block] on a worker thread after [delayMs] ms. */
    @JvmStatic
    fun runDelayInSubThread(delayMs: Long, block: () -> Unit) {
        scheduler.schedule({ block() }, delayMs, TimeUnit.MILLISECONDS)
    }
}
