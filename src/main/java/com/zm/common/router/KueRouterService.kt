package com.zm.common.router

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * A provider reached through [KueRouter.service] by its route path (registered in ARouter's
 * tables as a PROVIDER route).
 */
interface KueRouterService : IProvider {
    override fun init(context: Context?) {}
}
