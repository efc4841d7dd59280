/*
 * Fills isHotstartBack of a routed SplashFragment from its arguments during ARouter injection.
 * Booleans are taken directly, and other values go through their text.
 */
package com.mx.fenvivia.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `SplashFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as SplashFragment
        // A missing key keeps false; a query param arrives as the text "true"/"false".
        val value = substitute.arguments?.get("isHotstartBack")
        // Any non-null text other than "true" (ignoring case), for example "1", sets false instead
        // of keeping the previous value.
        substitute.isHotstartBack = (value as? Boolean) ?: value?.toString()?.toBoolean() ?: substitute.isHotstartBack
    }
}
