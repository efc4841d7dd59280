package com.zm.module.task.component

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.zm.common.Kue
import com.zm.common.util.ToastUtils
import configs.get
import configs.getHttp
import wendu.webviewjavascriptbridge.WVJBWebView

/** What the task page's handlers show: the page's ad and the sign-in dialog. */
object WVJBWebViewHelper {
    /** Tag of the ad view showAd puts on the page. */
    const val AD_VIEW_TAG = "task_web_ad"

    /** The ad the page asks for (a stand-in: no ad SDK is served): a full-size view over the page, closed by a tap. */
    fun showAd(url: String, fragment: Fragment, rootView: ViewGroup) {
        val context = fragment.context ?: return
        rootView.findViewWithTag<TextView>(AD_VIEW_TAG)?.let { rootView.removeView(it) }
        val ad = TextView(context).apply {
            tag = AD_VIEW_TAG
            text = "广告\n$url\n点击关闭"
            gravity = Gravity.CENTER
            setBackgroundColor(Color.parseColor("#CC000000"))
            setTextColor(Color.WHITE)
            setOnClickListener { rootView.removeView(this) }
        }
        rootView.addView(ad, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Signs the user in on the server with what the page passed, then shows the sign-in dialog;
     * the page gets "1" when the dialog closes, or "0" when the sign-in failed.
     */
    fun signInShowDialog(fragment: Fragment, data: String, callback: WVJBWebView.WVJBResponseCallback<Any>, webview: WVJBWebView) {
        Kue.kue.getHttp().post {
            url = "task/sign_in"
            this.data = mapOf("data" to data)
            then {
                val context = fragment.context
                if (it.errorCode != 0 || context == null) {
                    ToastUtils.toast(it.errorMessage.ifEmpty { "签到失败" })
                    callback.onResult("0")
                    return@then
                }
                val result = it.get<SignInResult>()
                AlertDialog.Builder(context)
                    .setTitle("签到成功")
                    .setMessage("获得${result.coin}金币，已连续签到${result.days}天")
                    .setPositiveButton("知道了", null)
                    .setOnDismissListener { callback.onResult("1") }
                    .show()
            }
            catch {
                ToastUtils.toast("签到失败")
                callback.onResult("0")
            }
        }
    }

    /** The server's answer to a sign-in. */
    class SignInResult {
        var coin: Int = 0
        var days: Int = 0
    }
}
