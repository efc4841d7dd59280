package com.zm.module.task.component

import x.a.a as Logger

/**
 * Callback invoked when permission request fails.
 * 权限请求失败回调
 */
object ZmX5WebViewHelperPermissionErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Logger.q("Permissions").e("requestPermission onError")
    }
}
