/*
 * Walks the add-device flow through the control screens with ControlSteps helpers, while
 * ConsumerIrShadow records every infrared transmission. The main test opens the add screen and
 * gets past VipDialog by posting the VIP event. It then picks a brand, sends a test code, and
 * names and saves the device. Finally it checks that the device became current on the remote tab
 * and was written to preferences. The other tests cover picking a saved device, an unknown brand
 * code and a failing brand-list request. ConsumerIrShadow is reset before each test because its
 * sent list accumulates.
 */
package com.zm.module.walk

import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.module.walk.component.VipDialog
import com.zm.module.walk.core.InfraredDeviceHelper.getInfraredDeviceList
import configs.getSp
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import server.ControlRoutes
import stubs.ir.ConsumerIrShadow
import testing.AppTestRunner
import testing.ControlSteps

/** Adding a device: device_add → device_list → model_select → device_debug → edit → the tab. */
@RunWith(AppTestRunner::class)
@Config(shadows = [ConsumerIrShadow::class])
class AddDeviceTest : ControlSteps() {
    @Before
    fun setUp() {
        ConsumerIrShadow.reset()
        home()
    }

    @Test
    fun addsADeviceThroughTheWholeFlow() {
        val tabs = view<BottomNavigationView>(R.id.bottom_navigation)
        // Starts on another tab, so the end of the flow can show the app switching to
        // navigation_0.
        tabs.selectedItemId = R.id.navigation_1
        open("/control/device_add")
        tap(R.id.btn_add)
        assertTrue(waitRoute("/control/device_list"))
        tap(R.id.rb_air)
        // Choosing air conditioner opens VipDialog as the list fragment's only child; single()
        // fails if anything else is there.
        val dialog = KueRouter.currentFragment!!.childFragmentManager.fragments.single() as VipDialog
        dialog.requireView().findViewById<View>(R.id.iv_btn_1).performClick()
        assertTrue(waitRoute("/module_walk/vip"))
        LiveEventBus.get("vip_status_changed", Boolean::class.java).post(true) // the user paid on the VIP page
        // The VIP status event lets the flow go on to brand selection.
        assertTrue(waitRoute("/control/model_select"))
        // Waits for the brand list to load its four rows before tapping the first.
        assertTrue(runUntil { view<RecyclerView>(R.id.recycler_model_select).adapter!!.itemCount == 4 })
        tapRow(R.id.recycler_model_select, 0) // 美的, code 201
        assertTrue(waitRoute("/control/device_debug"))
        tap(R.id.iv_debug)
        // The debug tap sends one code at 38000 Hz; single() also proves nothing was transmitted
        // earlier in the flow.
        assertEquals(38000, ConsumerIrShadow.sent.single().frequency)
        tap(R.id.btn_resp_has)
        assertTrue(waitRoute("/control/edit"))
        view<EditText>(R.id.et_name).setText("卧室空调")
        tap(R.id.rb_bedroom)
        tap(R.id.btn_save)
        assertTrue(waitRoute("/app/index")) // the home screen, with nothing above it, shows the remote tab
        // After saving, the bottom navigation has moved to the remote tab.
        assertEquals(R.id.navigation_0, tabs.selectedItemId)
        assertEquals("当前遥控设备 | 空调", view<TextView>(R.id.tv_tele_title).text.toString())
        val saved = current()!!
        // The saved current device holds the typed alias, the room picked with rb_bedroom, and the
        // brand's code, file name and display name.
        assertEquals(listOf("卧室空调", "卧室", 201, "Midea", "美的"), listOf(saved.alias, saved.scenes, saved.code, saved.fileName, saved.modelStr))
        // The device is also persisted in the shared-preferences string device_info_list.
        assertTrue(getSp(Kue.kue).getString("device_info_list", "")!!.contains("卧室空调"))
    }

    @Test
    fun tappingASavedDeviceMakesItCurrent() {
        // Two saved devices; the TV list opened with rb_tv shows the TV at row 0.
        addDevice(101, "小米盒子", "客厅电视", "电视")
        addDevice(203, "格力", "卧室空调", "空调")
        open("/control/device_add")
        tap(R.id.rb_tv)
        val row = { view<RecyclerView>(R.id.recycler_device_list).findViewHolderForAdapterPosition(0)?.itemView }
        // Waits until row 0 is laid out with its icon visible before tapping it.
        assertTrue(runUntil { row()?.findViewById<View>(R.id.icon_list)?.visibility == View.VISIBLE })
        tapRow(R.id.recycler_device_list, 0)
        assertTrue(waitRoute("/app/index"))
        assertEquals("客厅电视", current()?.alias)
        // the first device, now last in the list, keeps its serial apart from a new one's
        addDevice(301, "美的", "客厅风扇", "风扇")
        // A set of 3 serials from 3 devices means no two of them share a serial.
        assertEquals(3, getInfraredDeviceList().map { it.serial }.toSet().size)
    }

    @Test
    fun unknownBrandCodeIsReported() {
        // Code 999 has no brand data, so the debug tap is expected to toast and send nothing.
        open("/control/device_debug", mapOf("type" to "空调", "model" to "某品牌", "code" to 999))
        tap(R.id.iv_debug)
        assertTrue(waitToast("未找到该品牌"))
        assertEquals(0, ConsumerIrShadow.sent.size)
    }

    @Test
    fun brandsRequestErrorIsShown() {
        // Removes the fake server's brand entry under key 2 and keeps it in ac; the request then
        // fails, and the screen is expected to toast and show no rows.
        val ac = ControlRoutes.brands.remove(2)!!
        try {
            open("/control/model_select", mapOf("type" to "空调"))
            assertTrue(waitToast("不支持的设备类型"))
            assertEquals(0, view<RecyclerView>(R.id.recycler_model_select).adapter!!.itemCount)
        } finally {
            // Restored in finally because ControlRoutes.brands is shared with later tests.
            ControlRoutes.brands[2] = ac
        }
    }
}
