/*
 * Bridge handler that passes the request data as a string, plus the callback and web view, to the
 * sign-in dialog helper, which is left to answer the page.
 */
package com.zm.module.task.component

import androidx.fragment.app.Fragment
import wendu.webviewjavascriptbridge.WVJBWebView

class SignInHandler(private val fragment: Fragment, private val webview: WVJBWebView) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        WVJBWebViewHelper.signInShowDialog(fragment, data.toString(), callback, webview)
    }
}
