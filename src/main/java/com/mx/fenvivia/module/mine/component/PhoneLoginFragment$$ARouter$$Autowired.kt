/*
 * Copies the "formTask" integer from a PhoneLoginFragment's arguments bundle into its formTask
 * field when the router injects the fragment.
 */
package com.mx.fenvivia.module.mine.component

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `PhoneLoginFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any) {
        serializationService =
            ARouter.getInstance().navigation(SerializationService::class.java)
        // The cast throws if inject is handed anything other than a PhoneLoginFragment.
        val substitute =
            `object` as PhoneLoginFragment
        // The fragment must have an arguments bundle or the !! throws; a bundle without the key
        // yields 0, the non-task path.
        substitute.formTask =
            substitute.arguments!!.getInt("formTask")
    }

}
