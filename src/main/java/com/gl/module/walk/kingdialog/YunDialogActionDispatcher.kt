/*
 * Carries out the action that a dialog entity describes, chosen by its dialog_type. Types 1 to 3
 * award a coin, either at once or after an interstitial or video ad. Type 4 opens a page and type
 * 5 starts a download. The coin award is a POST whose callbacks post to one shared main-thread
 * handler, so the exchange dialog is built on the main thread and clearPendingCallbacks can drop
 * it before it runs. Callers use the lazily created INSTANCE.
 */
package com.gl.module.walk.kingdialog

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.common.router.KueRouterService
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.common.util.LogUtils
import com.zm.module.walk.R
import com.zm.module.walk.data.KingDialogEntity
import component.ExchangeDialog
import component.XYScrollView
import configs.getErrorCode
import configs.getHttp
import service.OnBottomNavigationSelected
import utils.NormalAdDialogUtils
import utils.download.DownloadEntrance

class YunDialogActionDispatcher {

    /**
     * Shared by every call on this instance; HTTP callbacks post here so that dialog and log work
     * runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * A null token matches everything, so all queued runnables are dropped, including an exchange
     * dialog not yet shown; an HTTP request already sent is not cancelled.
     */
    fun clearPendingCallbacks() {
        handler.removeCallbacksAndMessages(null)
    }

    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first reads of INSTANCE still
         * create a single dispatcher.
         */
        private val dispatcherLazy = lazy { YunDialogActionDispatcher() }
        val INSTANCE: YunDialogActionDispatcher get() = dispatcherLazy.value
    }

    fun dispatcher(fragment: BaseFragment, config: KingDialogEntity) {
        LogUtils.tag("KingDialog ").i("dispatcher ：type=${config.dialog_type} url=${config.page_url}")
        // A dialog_type outside 1..5 only produces the log line above.
        when (config.dialog_type) {
            1 -> {
                // send the coin right away
                addCoinAndShowAdDialog(fragment, config)
            }
            2 -> {
                // interstitial ad first, then send the coin
                val scrollView = fragment.view!!.findViewById<XYScrollView>(R.id.sv_xy)
                // The coin request sits in the trailing lambda, so it is sent only when
                // NormalAdDialogUtils invokes that callback.
                NormalAdDialogUtils
                    .showAd(
                        fragment,
                        scrollView,
                        "in_kpop_chaping"
                    ) { addCoinAndShowAdDialog(fragment, config) }
            }
            3 -> {
                // video ad first, then send the coin
                val scrollView = fragment.view!!.findViewById<XYScrollView>(R.id.sv_xy)
                NormalAdDialogUtils
                    .showGdtAd(
                        fragment,
                        scrollView,
                        "in_kpop_video"
                    ) { addCoinAndShowAdDialog(fragment, config) }
            }
            4 -> {
                // open a page: bottom tab, web page or routed uri
                val pageUrl = config.page_url
                if (pageUrl.endsWith("/index")) {
                    val service: KueRouterService? = KueRouter.service("/main/service")
                    // If the service is missing or not an OnBottomNavigationSelected, nothing
                    // happens.
                    if (service is OnBottomNavigationSelected) {
                        service.switchFragment(pageUrl)
                    }
                } else if (pageUrl.startsWith("http")) {
                    // Matches both "http" and "https" URLs; they are opened through the task page
                    // route with the URL as a parameter.
                    KueRouter.push("/module_task/page", mapOf("url" to pageUrl))
                } else {
                    KueRouter.pushUri(pageUrl)
                }
            }
            5 -> {
                // A detached fragment has no context, so the download is skipped without notice.
                fragment.context?.let {
                    DownloadEntrance().startDownload(
                        it,
                        5,
                        config.page_url,
                        "",
                        "",
                        0
                    )
                }
            }
        }
    }

    /**
     * Sends the coin to the user's account, then shows the exchange dialog on success.
     */
    private fun addCoinAndShowAdDialog(fragment: Fragment, config: KingDialogEntity) {
        // Sends the dialog id, coin amount and coin_id; the outcome is handled in then/catch and
        // forwarded to the main-thread handler.
        Kue.kue.getHttp()
            .post {
                url = "walk/strategy_dialog/send_ci"
                data = mapOf("dialog_id" to config.id, "coin" to config.coin, "coin_id" to config.coin_id)
                then {
                    val errorCode = it.getErrorCode()
                    // Only an error code of exactly 0 counts as success; a missing code is treated
                    // as failure.
                    if (errorCode != null && errorCode == 0) {
                        handler.post {
                            val dialog = ExchangeDialog.newInstance()
                            dialog.setMoney(config.coin)
                            dialog.setExchangeType(ExchangeDialog.TYPE_COIN)
                            // The user cannot dismiss the dialog with back or an outside tap.
                            dialog.setCancelable(false)
                            // If the fragment is no longer attached, the coin has already been
                            // sent but no dialog is queued.
                            val fm: FragmentManager? = fragment.fragmentManager
                            if (fm != null) {
                                // The dialog goes into the "main" pool with tag "NormalAdDialog"
                                // and priority 1; the pool decides when it appears.
                                val dm = DialogPoolManager.create("main")
                                dm.put(
                                    DialogPool.PriorityDialog(
                                        dialog,
                                        "NormalAdDialog",
                                        fm,
                                        1
                                    )
                                )
                            }
                        }
                    } else {
                        // The log includes the whole response, which helps when the error code is
                        // non-zero.
                        handler.post { LogUtils.tag("KingDialog ").i("send coin failed: $it") }
                    }
                }
                catch { handler.post { LogUtils.tag("KingDialog ").i("send coin failed") } }
            }
    }

    private fun stripQuery(uri: String): String {
        var u = uri
        if (u.contains("?")) {
            val index = u.indexOf("?")
            u = u.substring(0, index)
        }
        return u
    }


}
