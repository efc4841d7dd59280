package com.zm.module.task.component

import timber.log.Timber

/**
 * Callback invoked when permission request fails.
 * 权限请求失败回调
 */
object ZmX5WebViewHelperPermissionErrorLogger : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.tag("Permissions").e("requestPermission onError")
    }
}
