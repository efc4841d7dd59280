package com.zm.module.task.component

/**
 * JS bridge handler that does nothing.
 * 不执行任何操作的 JS 桥接处理器。
 */
internal object ZmX5WebViewHelperNoOpHandler : ZmX5WebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: ZmX5WebView.WVJBResponseCallback<Any>?) {
        // No-op: intentionally empty
        // 空操作：有意为空
    }
}
