/*
 * Bridge handler that binds the invite code through the lazily created GameViewModel when one
 * exists, or shows a toast when it is empty; both branches answer "1".
 */
package com.zm.module.task.component

import com.zm.common.router.KueRouter
import com.zm.common.util.ToastUtils
import com.zm.module.task.viewmodel.GameViewModel
import configs.Constants

/**
 * Handler to call into the invite task handling.
 * 调用邀请任务处理的处理器
 */
class ZmX5WebViewHelperInviteHandler(
    private val viewModel: Lazy<GameViewModel>
) : ZmX5WebView.WVJBHandler<Any, Any> {
    
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>) {
        // With no context the callback is never answered.
        if (KueRouter.context != null) {
            if (Constants.INVITE_CODE.isNotEmpty()) {
                viewModel.value.bindInviteCode()
                callback.onResult("1")
            } else {
                ToastUtils.toast("用户邀请码为空")
                callback.onResult("1")
            }
        }
    }
}
