/*
 * Fills a ControlModelSelectFragment's mCurrentDeviceType from the "type" route argument when
 * ARouter injects it; the value goes through toString, so a non-string extra still lands as its
 * string form.
 */
package com.zm.module.walk.component.control

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ControlModelSelectFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as ControlModelSelectFragment
        // A missing key keeps "NONE".
        substitute.mCurrentDeviceType = substitute.arguments?.get("type")?.toString() ?: substitute.mCurrentDeviceType
    }
}
