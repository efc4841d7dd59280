package com.zm.module.task.component

import kotlin.jvm.internal.Lambda
import timber.log.Timber

object PermissionErrorHandler : Lambda<Unit>(1), (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Timber.tag("Permissions").e("requestPermission onError")
    }
}
