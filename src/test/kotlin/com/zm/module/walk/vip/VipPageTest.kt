/*
 * Opens the VIP web page the way a user does, from the device list's VipDialog. It then calls the
 * login bridge methods through PaySteps.call and checks each answer's data field and the
 * navigation it triggers. CommonRoutes and MineRoutes are reset before the test and PaySteps.close
 * runs after it, so no page or server state carries over. Routes are awaited with runUntil because
 * navigation takes effect on the looper.
 */
package com.zm.module.walk.vip

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.mx.fenvivia.module.mine.component.SecretsActivity
import com.mx.fenvivia.module.mine.repository.UserDatabaseHelper
import com.zm.common.router.KueRouter
import com.zm.module.walk.R
import configs.Server
import configs.TokenHelper
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.CommonRoutes
import server.MineRoutes
import testing.AppDriver.activities
import testing.AppDriver.route
import testing.AppDriver.runUntil
import testing.AppTestRunner
import testing.PaySteps

/** The VIP page opened from the device list's VipDialog, and the LoginJs calls its page makes. */
@RunWith(AppTestRunner::class)
class VipPageTest {
    @Before
    fun reset() {
        CommonRoutes.reset(); MineRoutes.reset()
    }

    @After
    fun close() = PaySteps.close()

    @Test
    fun vipDialogOpensPageAndLoginJsAnswers() {
        // openVip runs this block to reach the page and returns the page it opened.
        val page = PaySteps.openVip {
            KueRouter.push("/control/device_list")
            assertTrue(runUntil { route() == "/control/device_list" })
            val list = KueRouter.currentFragment as Fragment
            list.requireView().findViewById<View>(R.id.rb_air).performClick()
            // Waits until the child dialog fragment has a view before tapping its button.
            assertTrue(runUntil { (list.childFragmentManager.fragments.firstOrNull() as? DialogFragment)?.view != null })
            list.childFragmentManager.fragments[0].requireView().findViewById<View>(R.id.iv_btn_1).performClick()
        }
        // The expected url is passed through Server.rewrite before comparing, so the check holds
        // whatever host rewriting applies to the loaded url.
        assertEquals(Server.rewrite("https://h5.walkapp.example/vip"), shadowOf(page.webView).lastLoadedUrl)
        // getFrom answers 1 for this entry point.
        assertEquals(1, PaySteps.call(page, "login.getFrom").getInt("data"))
        assertFalse(PaySteps.call(page, "login.isLogin").getBoolean("data")) // a tourist
        // With every stored user marked offline, isLogin still answers false.
        UserDatabaseHelper.instance.userDatabase.userInfoDao().setAllUserOffline()
        assertFalse(PaySteps.call(page, "login.isLogin").getBoolean("data")) // no user stored
        val info = JSONObject(PaySteps.call(page, "login.getEquipmentInformation").getString("data"))
        // The equipment info carries the same non-empty token that TokenHelper returns.
        assertEquals(TokenHelper.getToken(RuntimeEnvironment.getApplication()), info.getString("token"))
        assertTrue(info.getString("token").isNotEmpty())

        // doLogin routes to the login page, and back returns to the VIP page.
        PaySteps.call(page, "login.doLogin")
        assertTrue(runUntil { route() == "/module_mine/index/login" })
        KueRouter.back()
        assertTrue(runUntil { route() == "/module_walk/vip" })
        // goTo opens the given url in SecretsActivity, passed as its url extra.
        PaySteps.call(page, "login.goTo", JSONObject().put("url", "https://h5.walkapp.example/vip_rule"))
        assertTrue(runUntil { activities.lastOrNull() is SecretsActivity })
        assertEquals("https://h5.walkapp.example/vip_rule", activities.last().intent.getStringExtra("url"))
        // goBack leaves the VIP page for the device list it was opened from.
        PaySteps.call(page, "login.goBack")
        assertTrue(runUntil { route() == "/control/device_list" })
    }
}
