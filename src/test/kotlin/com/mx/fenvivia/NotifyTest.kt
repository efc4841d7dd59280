/*
 * Starts the app with a pending url on SysNotifyReceiver and checks what home does with it: open a
 * tab, show a CoinDialog, or ask the server through common/sys_notify/notify. It also checks that
 * the worker schedules alarms and that the click receiver brings the app forward. setUp clears the
 * server's notify records. tearDown empties the pending url so that no test inherits it.
 */
package com.mx.fenvivia

import ad.sdk.AdSdk
import analytics.AnalyticsEvents
import android.app.*
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.SysNotifyReceiver
import com.zm.module.walk.component.MyReceiver
import com.zm.module.walk.worker.SysNotifyWorkerManager
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import server.*
import testing.*
import testing.StartSteps.app
import utils.CoinDialog

@RunWith(AppTestRunner::class)
class NotifyTest {
    @Before fun setUp() {
        StartSteps.reset()
        StartRoutes.notified.clear()
        StartRoutes.sysNotifies.clear()
    }

    @After fun tearDown() {
        StartSteps.tearDown()
        SysNotifyReceiver.setPendingUrl("")
    }

    /**
     * Picks the last added CoinDialog among home's child fragments. It is null while none is
     * shown, which the negative checks rely on.
     */
    private fun coinDialog() = StartSteps.home.childFragmentManager.fragments.lastOrNull { it is CoinDialog && it.isAdded } as? CoinDialog
    private fun coinText() = coinDialog()?.view?.findViewById<TextView>(R.id.tv_coin)?.text?.toString()
    private fun tapCoinButton() = coinDialog()!!.view!!.findViewById<View>(R.id.tv_coin_btn).performClick()
    /**
     * A getter, so every read returns the server's current request list. Earlier size values act
     * as before-and-after snapshots.
     */
    private val notifies get() = AppServer.requests("common/sys_notify/notify")

    /**
     * The query gives coin 50, ad type 1, notify id 3 and show id 4. The dialog shows 50, and the
     * tap doubles it to 100. The server must then record "3:4", the notice video must be shown,
     * and the pending url must be used up.
     */
    @Test fun coinNotificationOpensItsTabThenRewardsTheDoubledCoin() {
        // The server's coin amount for notify id 3, matching coin_int in the url.
        StartRoutes.notifyCoins[3] = 50
        SysNotifyReceiver.setPendingUrl("/module_mine/index?coin_int=50&adtype_int=1&notify_id_int=3&notify_show_id_int=4")
        StartSteps.startToHome()
        assertTrue(StartSteps.waitForTab(1))
        assertTrue(AppDriver.runUntil(5) { coinText() == "+50金币" })
        tapCoinButton()
        assertTrue(AppDriver.runUntil(10) { coinText() == "+100金币" })
        assertTrue("in_notice_video" in AdSdk.shown && "3:4" in StartRoutes.notified)
        assertEquals("", SysNotifyReceiver.getPendingUrl())
    }

    /**
     * Without coin parameters, start skips the splash ad route, only switches to tab 1, shows no
     * dialog and sends no notify request.
     */
    @Test fun plainNotificationUrlSkipsTheSplashAdAndOnlyOpensItsPage() {
        val asked = notifies.size
        SysNotifyReceiver.setPendingUrl("/module_mine/index")
        StartSteps.startToHome()
        assertFalse("/app/splashAd" in AppDriver.routes)
        assertTrue(StartSteps.waitForTab(1))
        // Runs the app for the full second so that a late dialog or request has time to appear
        // before the negative checks.
        AppDriver.runUntil(1) { false }
        assertTrue(coinDialog() == null && asked == notifies.size)
        assertEquals("", SysNotifyReceiver.getPendingUrl())
    }

    /**
     * With no notify_id_int, the tap still reports, sending notify_id "0". The dialog then closes
     * and home stays on /app/index.
     */
    @Test fun coinUrlWithoutNotifyIdKeepsTheHomeScreenRunning() {
        val asked = notifies.size
        SysNotifyReceiver.setPendingUrl("/module_mine/index?coin_int=20&adtype_int=2")
        StartSteps.startToHome()
        assertTrue(AppDriver.runUntil(10) { coinText() == "+20金币" })
        tapCoinButton()
        assertTrue(AppDriver.runUntil(10) { notifies.size > asked })
        AppDriver.runUntil(1) { false }
        assertEquals("0", notifies.last().param("notify_id"))
        assertTrue(coinDialog() == null && AppDriver.route() == "/app/index")
    }

    /**
     * A coin_int that is not a number shows no dialog, but the tab still opens.
     */
    @Test fun nonNumericCoinOnlyOpensItsTab() {
        SysNotifyReceiver.setPendingUrl("/module_mine/index?coin_int=x&adtype_int=1")
        StartSteps.startToHome()
        assertTrue(StartSteps.waitForTab(1))
        AppDriver.runUntil(1) { false }
        assertTrue(coinDialog() == null && AppDriver.route() == "/app/index")
    }

    /**
     * startWorker must schedule exactly two alarms. The start intent keeps the url, and its path
     * is read without the query. It also posts one notification with the given title. The end
     * intent clears both the url and the notification.
     */
    @Test fun workerSchedulesStartAndEndAlarmsAndTheReceiverKeepsTheUrl() {
        StartRoutes.sysNotifies += mapOf("show_id" to 7, "title" to "步数提醒", "content" to "来看看",
            "url" to "/module_mine/index?a=1", "show_start_time" to "00:00:00", "show_end_time" to "23:59:59")
        SysNotifyWorkerManager(app).startWorker()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertTrue(AppDriver.runUntil(10) { alarms.scheduledAlarms.size == 2 })
        // Sorting by trigger time puts the start alarm first. The destructuring needs at least two
        // alarms.
        val (start, end) = alarms.scheduledAlarms.sortedBy { it.triggerAtTime }.map { shadowOf(it.operation).savedIntent }
        SysNotifyReceiver().onReceive(app, start)
        assertEquals("/module_mine/index", SysNotifyReceiver.getPendingPath())
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java))
        assertEquals("步数提醒", shown.allNotifications.single().extras.getString(Notification.EXTRA_TITLE))
        SysNotifyReceiver().onReceive(app, end)
        assertTrue(SysNotifyReceiver.getPendingUrl() == "" && shown.allNotifications.isEmpty())
    }

    /**
     * With NEWCOMER set, an empty intent to MyReceiver must start MainActivity and log
     * newrednotice_click.
     */
    @Test fun notificationClickBringsTheMainActivityAndReportsTheNewcomerClick() {
        StartSteps.sp.edit().putBoolean("NEWCOMER", true).commit()
        MyReceiver().onReceive(app, Intent())
        assertEquals(MainActivity::class.java.name, StartSteps.nextStarted()!!.component!!.className)
        assertTrue(AnalyticsEvents.events.any { it.name == "newrednotice_click" })
    }
}
