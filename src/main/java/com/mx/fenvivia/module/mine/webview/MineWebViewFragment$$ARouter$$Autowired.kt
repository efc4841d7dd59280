/*
 * Fills a routed MineWebViewFragment from its arguments and from ARouter. url is read as a string,
 * source from the "st" key, and the balance service is looked up by its route path.
 */
package com.mx.fenvivia.module.mine.webview

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter
import service.IQueryBalanceService

class `MineWebViewFragment$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = target as MineWebViewFragment
        // Missing keys keep the defaults ("" and "555").
        substitute.url = substitute.arguments?.getString("url") ?: substitute.url
        // Any type under st is accepted through toString, so an Int 7 becomes "7".
        substitute.source = substitute.arguments?.get("st")?.toString() ?: substitute.source
        // The provider registered under /balance/service; left unset when none is registered.
        (ARouter.getInstance().build("/balance/service").navigation() as? IQueryBalanceService)?.let {
            substitute.queryBalanceService = it
        }
    }
}
