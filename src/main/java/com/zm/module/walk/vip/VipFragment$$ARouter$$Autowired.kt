/*
 * Sets a VipFragment's comeFrom from the argument under VipFragment.COMEFROM_KEY during ARouter
 * injection.
 */
package com.zm.module.walk.vip

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `VipFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as VipFragment
        // A missing key keeps FROM_TYPE_3; a query param arrives as text.
        val value = substitute.arguments?.get(VipFragment.COMEFROM_KEY)
        // An Int extra is taken as is; text such as "2" parses to 2, and unparsable text keeps the
        // current value.
        substitute.comeFrom = (value as? Int) ?: value?.toString()?.toIntOrNull() ?: substitute.comeFrom
    }
}
