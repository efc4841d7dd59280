package com.mx.fenvivia

import analytics.AnalyticsEvents
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.mx.fenvivia.module.mine.component.*
import com.zm.common.router.KueRouter
import com.zm.module.task.TaskWebFragment
import com.zm.module.walk.component.control.TeleControlFragment
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StartRoutes
import testing.*
import testing.StartSteps.home
import testing.StartSteps.sp

@RunWith(AppTestRunner::class)
class HomeTest {
    @Before fun setUp() = StartSteps.reset()
    @After fun tearDown() = StartSteps.tearDown()

    private fun open(url: String) = AppDriver.start(MainActivity::class.java, Intent(StartSteps.app, MainActivity::class.java).putExtra("push", url))

    @Test fun homeShowsServerTabsSwitchesThemAndLeavesOnDoubleBack() {
        StartRoutes.shareSwitch = 2
        val nav = StartSteps.startToHome().findViewById<BottomNavigationView>(R.id.bottom_navigation)
        assertTrue(StartSteps.waitForTab(0))
        val items = (0 until nav.menu.size()).map { nav.menu.getItem(it) }.filter { it.isVisible }
        assertEquals(listOf("遥控", "我的"), items.map { it.title.toString() })
        nav.selectedItemId = R.id.navigation_1
        shadowOf(Looper.getMainLooper()).idle()
        val pages = home.childFragmentManager.fragments
        assertTrue(pages.single { it is TeleControlFragment }.isHidden && !pages.single { it is MineFragment }.isHidden)
        assertTrue(AnalyticsEvents.events.any { it.subName == "shown" && it.params == listOf("wd_page") })
        assertTrue(AppDriver.runUntil(5) { sp.getInt("SHARE_TYPE", 0) == 2 })
        assertEquals(StartRoutes.shareDomain, sp.getString("SHARE_DOMIN", ""))
        // back once warns, twice within 5 s goes to the launcher
        val activity = AppDriver.activities.last()
        activity.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(StartSteps.app).nextStartedActivity)
        activity.onBackPressed()
        assertTrue(shadowOf(StartSteps.app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        assertEquals(2, AnalyticsEvents.events.count { it.params.take(2) == listOf("mysterious_box", "back") })
    }

    @Test fun serverTabWhoseQueryHoldsAUrlLoadsThatUrl() {
        val url = "https://h5.webapp.example/a.html"
        StartRoutes.navTabs += mapOf("name" to "任务", "path" to "/module_task/index?url=$url", "icon" to "")
        try {
            val nav = StartSteps.startToHome().findViewById<BottomNavigationView>(R.id.bottom_navigation)
            assertTrue(StartSteps.waitForTab(0))
            nav.selectedItemId = R.id.navigation_2
            shadowOf(Looper.getMainLooper()).idle()
            val task = home.childFragmentManager.fragments.single { it is TaskWebFragment } as TaskWebFragment
            assertEquals(url, shadowOf(task.webview).lastLoadedUrl)
        } finally {
            StartRoutes.navTabs.removeAt(2)
        }
    }

    @Test fun aTabWithoutAPageLeavesItsSlotToTheNextTab() {
        StartRoutes.navTabs.add(1, mapOf("name" to "无", "path" to "/module_none/index", "icon" to ""))
        try {
            val nav = StartSteps.startToHome().findViewById<BottomNavigationView>(R.id.bottom_navigation)
            assertTrue(StartSteps.waitForTab(0))
            assertEquals("我的", nav.menu.findItem(R.id.navigation_1).title.toString())
            nav.selectedItemId = R.id.navigation_1
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(home.childFragmentManager.fragments.single { it is MineFragment }.isHidden)
        } finally {
            StartRoutes.navTabs.removeAt(1)
        }
    }

    @Test fun homeAgreementDialogOpensItsLinksAndAgreeingIsKept() {
        val fm = StartSteps.startToHome().supportFragmentManager
        val dialog = { (fm.findFragmentByTag("shoesAddition") as? DialogFragment)?.dialog }
        assertTrue(AppDriver.runUntil(10) { dialog()?.isShowing == true })
        dialog()!!.findViewById<TextView>(R.id.tv_privacy_policy).performClick()
        assertEquals(configs.H5.HW_PRIVACE_POLICY, StartSteps.nextStarted()!!.getStringExtra("url"))
        dialog()!!.findViewById<TextView>(R.id.tv_agree).performClick()
        assertTrue(sp.getBoolean("isShowedUserAgreement", false))
        assertTrue(AppDriver.runUntil(2) { fm.findFragmentByTag("shoesAddition") == null })
    }

    @Test fun pushExtraOfAnOpeningIntentSwitchesTabOrPushesItsRoute() {
        val activity = open("/module_mine/index")
        assertTrue(StartSteps.waitForTab(1))
        assertNull(activity.intent.getStringExtra("push"))
        StartSteps.reset()
        open("/module_mine/index/about?from=push")
        assertTrue(AppDriver.runUntil(30) { AppDriver.route() == "/module_mine/index/about" })
        assertEquals("push", (KueRouter.currentFragment as AboutFragment).arguments?.getString("from"))
    }

    @Test fun hotStartShowsSplashAgainAndHandsThePushOnThroughPushgo() {
        val activity = StartSteps.startToHome()
        val routes = AppDriver.routes.size
        val intent = Intent(StartSteps.app, MainActivity::class.java).putExtra("push", "/module_mine/index")
        android.app.Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java)
            .apply { isAccessible = true }.invoke(activity, intent)
        assertTrue(StartSteps.waitForTab(1))
        assertEquals(listOf("/app/splash", "/app/splashAd"), AppDriver.routes.drop(routes))
        assertNull(activity.consumeIntentTask())
    }
}
