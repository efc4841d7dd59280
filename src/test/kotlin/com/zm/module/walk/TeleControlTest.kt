/*
 * Drives the remote-control tab with saved devices. Key presses must send the brand's IR pattern
 * at its frequency, and the temperature display must follow device changes. VIP events must hide
 * the ad, and a key pressed with no device must open the add screen. pattern reads the expected
 * codes from the app's own Midea.json asset with Gson, so expected and sent codes come from one
 * table. ConsumerIrShadow is reset before each test because it accumulates transmissions.
 */
package com.zm.module.walk

import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.Kue
import com.zm.module.walk.data.ModelBean
import configs.getSp
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import server.AppServer
import stubs.ir.ConsumerIrShadow
import testing.AppTestRunner
import testing.ControlSteps
import java.io.File

/** The remote-control tab, /module_walk/index. */
@RunWith(AppTestRunner::class)
@Config(shadows = [ConsumerIrShadow::class])
class TeleControlTest : ControlSteps() {
    @Before
    fun setUp() {
        ConsumerIrShadow.reset()
        home()
    }

    /**
     * Parses the asset on every call and returns the pattern of the entry whose code equals key;
     * first throws if no entry matches.
     */
    private fun pattern(key: String) =
        Gson().fromJson(File("src/main/assets/Midea.json").readText(), ModelBean::class.java).ircode.first { it.code == key }.irCodeIntArray

    @Test
    fun keyPressTransmitsTheBrandsPatternAtItsFrequency() {
        addDevice(201, "美的", "客厅空调", "空调")
        open("/module_walk/index")
        assertEquals("当前遥控设备 | 空调", view<TextView>(R.id.tv_tele_title).text.toString())
        tapRow(R.id.recycler_home, 0) // power
        // The power key is sent at 38000 Hz with the asset's "open" pattern.
        assertEquals(38000, ConsumerIrShadow.sent.last().frequency)
        assertArrayEquals(pattern("open"), ConsumerIrShadow.sent.last().pattern)
        // Plus sends the pattern named after the new temperature, icetem24 for 24, so the display
        // started at 23.
        tap(R.id.iv_plus_air)
        assertEquals("24", view<TextView>(R.id.tv_number_air).text.toString())
        assertArrayEquals(pattern("icetem24"), ConsumerIrShadow.sent.last().pattern)
    }

    @Test
    fun aDeviceChangeShowsTheTemperatureTheKeysGoOnFrom() {
        addDevice(201, "美的", "客厅空调", "空调")
        open("/module_walk/index")
        tap(R.id.iv_minus_air)
        assertEquals("22", view<TextView>(R.id.tv_number_air).text.toString())
        // Adding another device makes it current, and the display shows 23, the value the plus key
        // then continues from to reach 24.
        addDevice(203, "格力", "卧室空调", "空调")
        assertEquals("23", view<TextView>(R.id.tv_number_air).text.toString())
        tap(R.id.iv_plus_air)
        assertEquals("24", view<TextView>(R.id.tv_number_air).text.toString())
    }

    @Test
    fun firstShowAsksAboutTheWidgetAndVipEventsToggleTheAd() {
        // Baseline count of widget-check requests made before this tab opens.
        val asked = AppServer.requests("walk/widget/check").size
        open("/module_walk/index")
        // Showing the tab sends a widget-check request.
        assertTrue(runUntil { AppServer.requests("walk/widget/check").size > asked })
        assertEquals(View.VISIBLE, view<View>(R.id.frame_ad).visibility)
        LiveEventBus.get("vip_status_changed", Boolean::class.java).post(true)
        assertTrue(runUntil { view<View>(R.id.frame_ad).visibility == View.GONE })
        // The VIP event also stores is_vip as true in preferences.
        assertTrue(getSp(Kue.kue).getBoolean("is_vip", false))
    }

    @Test
    fun withNoDeviceAKeyOpensTheAddScreen() {
        open("/module_walk/index")
        // With no saved device, a key opens the add screen instead of transmitting.
        tapRow(R.id.recycler_home, 1)
        assertTrue(waitRoute("/control/device_add"))
        assertEquals(0, ConsumerIrShadow.sent.size)
    }
}
