/*
 * Error callback for permission requests that logs one fixed message; the throwable's details are
 * not recorded.
 */
package com.zm.module.task.component

import timber.log.Timber

object PermissionErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Timber.tag("Permissions").e("requestPermission onError")
    }
}
