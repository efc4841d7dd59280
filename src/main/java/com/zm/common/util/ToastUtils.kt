/*
 * Shows short toasts with the application context, at once when called on the main thread,
 * otherwise posted to a main-looper handler.
 */
package com.zm.common.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.zm.common.BaseApplication

/** Short toasts from any thread (shown on the main thread). */
object ToastUtils {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun toast(msg: String?) {
        // Nothing shows before the application is set.
        val app = BaseApplication.app ?: return
        val show = Runnable { Toast.makeText(app, msg ?: "", Toast.LENGTH_SHORT).show() }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else mainHandler.post(show)
    }
}
