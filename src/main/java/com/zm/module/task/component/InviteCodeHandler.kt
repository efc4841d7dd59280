/*
 * Bridge handler that binds the stored invite code through a lazily created GameViewModel, or
 * shows a toast if the code is empty, and answers "1" in both cases.
 */
package com.zm.module.task.component

import com.zm.common.router.KueRouter
import com.zm.common.util.ToastUtils
import com.zm.module.task.viewmodel.GameViewModel
import configs.Constants
import wendu.webviewjavascriptbridge.WVJBWebView

class InviteCodeHandler(private val viewModel: Lazy<GameViewModel>) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        // When the context is null, callback.onResult is never called, so the web page gets no
        // reply.
        if (KueRouter.context != null) {
            if (Constants.INVITE_CODE.isNotEmpty()) {
                // Reading viewModel.value creates the view model the first time it is used.
                viewModel.value.bindInviteCode()
                callback.onResult("1")
            } else {
                ToastUtils.toast("用户邀请码为空")
                callback.onResult("1")
            }
        }
    }
}
