package com.zm.common.util

import android.os.Handler
import android.os.Looper

/** Runs blocks on the main thread (right away when already there). */
class AndroidExecutor {
    private val handler = Handler(Looper.getMainLooper())

    fun execute(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post { block() }
    }
}
