/*
 * Checks what YunDialogActionDispatcher does for each dialog type, dispatched from a running home
 * fragment. Before every test, setUp clears StartSteps and the record of granted dialogs, then
 * starts the app through to home. Each test then builds a KingDialogEntity and asserts the visible
 * result: the reward dialog and granted coins, the route that was opened, or the file that was
 * saved.
 */
package com.mx.fenvivia

import ad.sdk.AdSdk
import android.os.Environment
import android.widget.TextView
import com.gl.module.walk.kingdialog.YunDialogActionDispatcher
import com.mx.fenvivia.component.MainFragment
import com.zm.common.router.KueRouter
import com.zm.module.walk.data.KingDialogEntity
import component.ExchangeDialog
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import server.*
import testing.*
import java.io.File

/** YunDialogActionDispatcher's dialog types, dispatched on the home screen. */
@RunWith(AppTestRunner::class)
class KingDialogTest {
    private lateinit var home: MainFragment

    @Before fun setUp() {
        StartSteps.reset()
        StartRoutes.grantedDialogs.clear()
        // Setting this flag before startToHome makes the run begin as a user who has already
        // agreed.
        StartSteps.sp.edit().putBoolean("isShowedUserAgreement", true).commit()
        StartSteps.startToHome()
        home = StartSteps.home
    }

    @After fun tearDown() = StartSteps.tearDown()

    /**
     * Only id, type, url and coin vary between calls. The other constructor arguments stay fixed,
     * so each test differs only in these four values.
     */
    private fun dispatch(id: Int, type: Int, url: String = "", coin: Int = 0) = YunDialogActionDispatcher.INSTANCE
        .dispatcher(home, KingDialogEntity(id, 1, "", "", "", type, 100, 0, "", url, coin, 9, 0))

    /**
     * Type 1 must show an ExchangeDialog tagged NormalAdDialog with the granted amount. Types 2
     * and 3 must also be recorded, and both ad keys must appear among the shown ads.
     */
    @Test fun grantTypesSendTheCoinAndQueueTheExchangeDialog() {
        dispatch(1, 1, coin = 30)
        assertTrue(AppDriver.runUntil(10) {
            val dialog = home.fragmentManager?.findFragmentByTag("NormalAdDialog") as? ExchangeDialog
            dialog?.view?.findViewById<TextView>(R.id.tv_exchange_money)?.text?.toString() == "恭喜获得30金币"
        })
        dispatch(2, 2, coin = 40)
        dispatch(3, 3, coin = 50)
        // Map equality needs exactly these three id-to-coin pairs. A repeated or extra grant makes
        // it fail.
        assertTrue(AppDriver.runUntil(10) { StartRoutes.grantedDialogs == mapOf(1 to 30, 2 to 40, 3 to 50) })
        assertTrue(AdSdk.shown.containsAll(listOf("in_kpop_chaping", "in_kpop_video")))
    }

    /**
     * Type 4 chooses by url. The tab route switches to tab 1. An http url opens /module_task/page
     * with the url as an argument. Any other path is pushed as a route.
     */
    @Test fun pageTypeOpensTheTabTheWebPageOrTheRoute() {
        dispatch(4, 4, "/module_mine/index")
        assertTrue(StartSteps.waitForTab(1))
        dispatch(4, 4, "https://h5.task.example/a.html")
        assertTrue(AppDriver.runUntil(5) { AppDriver.route() == "/module_task/page" })
        assertEquals("https://h5.task.example/a.html", KueRouter.currentFragment!!.arguments!!.getString("url"))
        // This path begins with the tab route but is longer, so it is pushed as its own route and
        // does not switch tabs.
        dispatch(4, 4, "/module_mine/index/about")
        assertTrue(AppDriver.runUntil(5) { AppDriver.route() == "/module_mine/index/about" })
    }

    @Test fun downloadTypeSavesTheFileOfTheUrl() {
        AppServer.on("files/game.apk") { "APK-BYTES" }
        dispatch(5, 5, "https://api.app-service.example/files/game.apk")
        // getExternalFilesDir can return null, so the expected path falls back to filesDir. The
        // file takes the last segment of the url as its name.
        val file = File(StartSteps.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: StartSteps.app.filesDir, "game.apk")
        assertTrue(AppDriver.runUntil(10) { file.exists() && file.readText().contains("APK-BYTES") })
    }
}
