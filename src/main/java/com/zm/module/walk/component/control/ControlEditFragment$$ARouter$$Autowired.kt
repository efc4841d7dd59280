/*
 * Fills ControlEditFragment's fields from its arguments bundle under the keys "type", "model",
 * "code" and "device"; arguments must be non-null or inject throws.
 */
package com.zm.module.walk.component.control

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.module.walk.data.InfraredDeviceInfo

class `ControlEditFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as ControlEditFragment
        // A missing string key keeps the field's existing default ("NONE" or empty) instead of
        // writing null.
        substitute.mCurrentDeviceType = substitute.arguments!!.getString("type") ?: substitute.mCurrentDeviceType
        substitute.mModel = substitute.arguments!!.getString("model") ?: substitute.mModel
        // Bundle.getInt gives 0 when "code" is absent, which matches the field default.
        substitute.mCode = substitute.arguments!!.getInt("code")
        // Null here means the edit screen creates a new device rather than editing one.
        substitute.mCurrentDeviceInfo = substitute.arguments!!.getParcelable<InfraredDeviceInfo>("device")
    }
}
