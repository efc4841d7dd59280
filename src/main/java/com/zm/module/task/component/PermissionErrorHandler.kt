package com.zm.module.task.component

import kotlin.jvm.internal.Lambda
import x.a.a

object PermissionErrorHandler : Lambda<Unit>(1), (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        a.q("Permissions").e("requestPermission onError")
    }
}
