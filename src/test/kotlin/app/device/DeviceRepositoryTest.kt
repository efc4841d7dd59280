package app.device

import android.os.Looper.getMainLooper
import android.os.SystemClock.uptimeMillis
import app.MyApplication
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.fenvivia.StartActivity
import com.mx.fenvivia.module.mine.repository.UserInfoRepository
import configs.TokenHelper
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.*
import testing.AppDriver.runUntil
import testing.AppTestRunner
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit.MILLISECONDS

/**
 * DeviceRepository as the app calls it, against the stand-in server. The qid travels under the blank key ""
 * (a hidden string), so the listeners' maps carry it under "" and SplashFragment's "qid" finds nothing.
 */
@RunWith(AppTestRunner::class)
class DeviceRepositoryTest {
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication
    private val updates = CopyOnWriteArrayList<Pair<Boolean, Map<String, String>>>()
    private val listener = DeviceRepository.QidListener { changed, map -> updates += changed to map }

    private fun count(path: String) = AppServer.requests(path).size

    @Before
    fun reset() {
        DeviceRoutes.reset(); CommonRoutes.reset(); MineRoutes.reset()
    }

    /**
     * The application's init registers a fresh install; returns the stored qid. Tests wait for it: a late answer
     * would land in the next test's app (the device part keeps the app context in a static).
     */
    private fun register(): String {
        app.init()
        assertTrue(runUntil { DeviceUtils.getQid().isNotEmpty() })
        return DeviceUtils.getQid()
    }

    @Test
    fun freshInstallRegistersAndStoresQid() {
        assertNotNull(DeviceRoutes.byQid(register()))
    }

    @Test
    fun registrationErrorIsRetriedAtMostTwice() {
        DeviceRoutes.registerErrors = 10
        val before = count("device/register")
        val retries = 2 - DeviceRepository.getCallCount() // the count lives as long as the process
        app.init()
        runUntil(8) { false } // the retries come 2 s apart on the app clock
        assertEquals(1 + retries, count("device/register") - before)
        assertEquals("", DeviceUtils.getQid())
    }

    @Test
    fun startIsReportedThenItsStateFollowsTheServer() {
        val qid = register()
        DeviceRoutes.byQid(qid)!!.startState = 0
        DeviceRepository.applyConfigNow(StartActivity.StartupConfig(), true)
        assertEquals(0, DeviceRepository.getPullMode())
        assertTrue(runUntil { DeviceRoutes.reports.size == 1 && count("device/start_state") == 1 })
        assertEquals("0", DeviceRoutes.reports[0]["is_pull"])
        assertEquals(qid, AppServer.requests("device/start_state")[0].param(""))
        runUntil(2) { false }
        DeviceRepository.applyConfigNow(StartActivity.StartupConfig(), true) // state 0: not reported
        runUntil(2) { false }
        assertEquals(1, DeviceRoutes.reports.size)
    }

    @Test
    fun qidUpdateUploadsDetailsAt30sOneAndTwoMinutes() {
        val qid = register()
        DeviceRoutes.setChannel(qid, "huawei")
        val start = uptimeMillis()
        val base = count("device/details")
        DeviceRepository.scheduleQidUpdate(listener)
        for ((at, n) in listOf(30_000L to 1, 60_000L to 2, 120_000L to 3)) {
            shadowOf(getMainLooper()).idleFor(start + at - 200 - uptimeMillis(), MILLISECONDS)
            assertEquals(n - 1, count("device/details") - base)
            assertTrue(runUntil { updates.size == n })
        }
        assertEquals(listOf(true, false, false), updates.map { it.first })
        assertEquals(mapOf("" to qid), updates[0].second)
        assertEquals("huawei", DeviceUtils.getChannel())
    }

    @Test
    fun channelPollingUpdatesChannelUntilServerStops() {
        val qid = register()
        DeviceRoutes.setChannel(qid, "vivo", "归因")
        val base = count("device/channel")
        DeviceRepository.requestQidUpdate(listener, true)
        assertTrue(runUntil { updates.size == 1 })
        assertEquals(true to mapOf("" to qid, "reason" to "归因"), updates[0])
        assertEquals("vivo", DeviceUtils.getChannel())
        DeviceRoutes.byQid(qid)!!.channelState = 0
        assertTrue(runUntil { updates.size == 2 }) // asked again first_time (10 s) later; state 0 stops it
        runUntil(3) { false }
        assertEquals(2, count("device/channel") - base)
    }

    @Test
    fun loginReportsFullDeviceInfoAndPrivacyReportIsBlank() {
        register() // (the init's registration, finished before the test ends)
        val repo = UserInfoRepository(LiveEventBus.get("device_test_user", data.UserInfoEntity::class.java))
        val phone = "13800000001"
        repo.sendCode(phone)
        assertTrue(runUntil { MineRoutes.smsCode(phone) != null })
        repo.phoneLogin(phone, MineRoutes.smsCode(phone)!!)
        assertTrue(runUntil { DeviceRoutes.reports.size == 1 })
        assertEquals(DeviceUtils.getDeviceId(), DeviceRoutes.reports[0]["device_id"])
        DeviceRepository.reportDeviceInfo(false)
        assertTrue(runUntil { DeviceRoutes.reports.size == 2 })
        assertEquals("", DeviceRoutes.reports[1]["device_id"])
    }

    @Test
    fun tokenStoreKeepsTokenAndExpiry() {
        TokenHelper.saveToken(app, "login1") // the login's token, until the store has its own
        assertEquals("Bearer login1", AppTokenStore.getToken())
        AppTokenStore.saveToken("Bearer own2")
        AppTokenStore.saveTokenExpireTime(1_900_000_000L)
        assertEquals("Bearer own2", AppTokenStore.getToken())
        assertEquals("own2", AppTokenStore.getRawToken())
        assertEquals(1_900_000_000L, AppTokenStore.getTokenExpireTime())
    }
}
