/*
 * Browser base that connects payment events to the web page. configureWebView subscribes to the
 * close and success event streams. initView exposes PayJs to page scripts, and onDestroy
 * unsubscribes. A success event calls the page's paySuccessUpdate handler with no arguments. A
 * close event reaches the onUserStateChanged hook, which subclasses may override.
 */
package selviria.pay.core

import androidx.annotation.CallSuper
import androidx.lifecycle.Observer
import selviria.pay.core.extra.PayJs
import selviria.web.BaseBrowser
import pay.sdk.internal.PayCloseEvent
import pay.sdk.internal.PayCloseEvents
import pay.sdk.internal.PaySuccessEvents
import wendu.dsbridge.DWebView

abstract class PayBrowser : BaseBrowser() {
    override fun configureWebView(view: DWebView) {
        super.configureWebView(view)
        // These forever registrations are not bound to any lifecycle, so onDestroy must remove
        // them.
        PayCloseEvents.instance.observeForever(userObserver)
        PaySuccessEvents.floatSuccessEvents.observeForever(balanceObserver)
    }

    override fun initView() {
        super.initView()
        // The null namespace lets page scripts call doPay without a prefix.
        webView?.addJavascriptObject(PayJs(this), null)
    }

    override fun onDestroy() {
        super.onDestroy()
        PayCloseEvents.instance.removeObserver(userObserver)
        PaySuccessEvents.floatSuccessEvents.removeObserver(balanceObserver)
    }

    private val userObserver = object : Observer<PayCloseEvent> {
        override fun onChanged(event: PayCloseEvent?) {
            onUserStateChanged()
        }
    }

    private val balanceObserver = object : Observer<Float> {
        override fun onChanged(balance: Float?) {
            notifyPaySuccess()
        }
    }

    @CallSuper
    open fun notifyPaySuccess() {
        webView?.callHandler("paySuccessUpdate", null as Array<Any?>?)
    }

    @CallSuper
    open fun onUserStateChanged() {

    }
}
