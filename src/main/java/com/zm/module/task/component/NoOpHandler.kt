/*
 * Bridge handler that ignores its data and never calls the callback.
 */
package com.zm.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

object NoOpHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) = Unit
}
