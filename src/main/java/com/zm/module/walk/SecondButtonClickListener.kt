package com.zm.module.walk

import android.view.View
import com.zm.common.router.KueRouter

/**
 * The one listener the launcher's second button shares: it opens the module's other route, the VIP page.
 */
class SecondButtonClickListener private constructor() : View.OnClickListener {

    override fun onClick(v: View) {
        KueRouter.push("/module_walk/vip", mapOf<String, Any>("__url__" to "https://h5.walkapp.example/vip"))
    }

    companion object {
        val instance: View.OnClickListener by lazy { SecondButtonClickListener() }
    }
}
