package testing

import android.content.Intent
import android.os.Looper.getMainLooper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.fenvivia.*
import com.mx.fenvivia.component.MainFragment
import com.zm.common.*
import com.zm.common.router.KueRouter
import configs.*
import livedata.IsHwLiveData
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.*

/** Steps of the start-flow tests. */
object StartSteps {
    val app get() = RuntimeEnvironment.getApplication() as MainApplication
    val sp get() = getSp(Kue.kue)
    val home get() = KueRouter.currentFragment as MainFragment
    private val asked get() = AppServer.requests("common/huawei/switchStatus").size

    /** Drops what earlier tests left (activities, flavour, review state, sticky push, ARouter's context); waits for this start's switch answer. */
    fun reset() {
        AppDriver.leave()
        (BaseActivity::class.java.getDeclaredField("alive").apply { isAccessible = true }.get(null) as MutableList<*>).clear()
        BaseActivity.activity = null
        ui.stack.ActivityStackManager.instance!!.activityStack!!.clear()
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, app)
        tearDown()
        Constants.TYPE = -1
        LiveEventBus.get("PUSHGO", Intent::class.java).post(Intent())
        com.zm.common.util.DialogPoolManager.destroy("main")
        AppDriver.runUntil(20) { sp.getLong("lastTime", 0) != 0L }
        AppDriver.runUntil(1) { false }
        kotlinx.coroutines.runBlocking { Constants.saveReviewState(false) }
        IsHwLiveData.value = false
        analytics.AnalyticsEvents.clear()
    }

    /** Leaves the server's switch and the flavour as a start expects them. */
    fun tearDown() {
        CommonRoutes.reset()
        StartRoutes.shareSwitch = 1
        Constants.FLAVOR_IS_KING = true
    }

    /** The King flavour's start once more, the server's switch set to [state] and the cached answer dropped. */
    fun king(state: Int) {
        CommonRoutes.hwState = state
        sp.edit().remove("lastTime").commit()
        val before = asked
        app.onCreate()
        AppDriver.runUntil(20) { asked > before && sp.getLong("lastTime", 0) != 0L }
        shadowOf(getMainLooper()).idle()
    }

    /** Launches the app from the launcher and waits for the home screen. */
    fun startToHome(): MainActivity {
        AppDriver.launch()
        check(AppDriver.runUntil(60) { AppDriver.route() == "/app/index" })
        return AppDriver.activities.last() as MainActivity
    }

    /** The next intent the app asks Android to start (waiting up to 5 s), without starting it. */
    fun nextStarted(): Intent? {
        repeat(50) {
            shadowOf(app).nextStartedActivity?.let { return it }
            shadowOf(getMainLooper()).idleFor(100, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        return null
    }

    /** Runs the app until the home screen's tab [index] is selected. */
    fun waitForTab(index: Int) = AppDriver.runUntil(10) {
        AppDriver.route() == "/app/index" && (AppDriver.activities.last() as? MainActivity)
            ?.findViewById<BottomNavigationView>(R.id.bottom_navigation)
            ?.selectedItemId == listOf(R.id.navigation_0, R.id.navigation_1)[index]
    }
}
