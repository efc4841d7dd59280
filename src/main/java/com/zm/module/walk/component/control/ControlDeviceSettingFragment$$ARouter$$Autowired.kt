/*
 * Copies the "device" Parcelable from ControlDeviceSettingFragment's arguments into its
 * mCurrentDeviceInfo when inject is called with that fragment.
 */
package com.zm.module.walk.component.control

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.module.walk.data.InfraredDeviceInfo

class `ControlDeviceSettingFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as ControlDeviceSettingFragment
        // Arguments must be set or the !! throws; a missing "device" key yields null, which the
        // fragment treats as no device selected.
        substitute.mCurrentDeviceInfo = substitute.arguments!!.getParcelable<InfraredDeviceInfo>("device")
    }
}
