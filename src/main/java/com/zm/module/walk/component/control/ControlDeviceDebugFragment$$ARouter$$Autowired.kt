/*
 * Copies the route arguments "type", "model" and "code" into a ControlDeviceDebugFragment's fields
 * when ARouter injects it; a present key overwrites its field, and an absent one leaves the field
 * as it was.
 */
package com.zm.module.walk.component.control

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `ControlDeviceDebugFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as ControlDeviceDebugFragment
        // Missing keys keep "NONE", "" and 0; a query param arrives as text.
        substitute.mCurrentDeviceType = substitute.arguments?.get("type")?.toString() ?: substitute.mCurrentDeviceType
        substitute.mModel = substitute.arguments?.get("model")?.toString() ?: substitute.mModel
        val code = substitute.arguments?.get("code")
        // code may arrive as an Int extra or as text: "12" becomes 12, while "abc" fails
        // toIntOrNull and keeps the old value.
        substitute.mCode = (code as? Int) ?: code?.toString()?.toIntOrNull() ?: substitute.mCode
    }
}
