/*
 * Covers the current device's setting page, feedback submission, and the explain and
 * infrared-detect pages, using ControlSteps helpers and the fake server's ControlRoutes. The
 * before-hook clears the feedback list, which ControlRoutes keeps across tests, and returns home.
 */
package com.zm.module.walk

import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.zm.module.walk.core.InfraredDeviceHelper.getInfraredDeviceList
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog
import server.AppServer
import server.ControlRoutes
import testing.AppTestRunner
import testing.ControlSteps

/** The settings of the current device, feedback, and the explain and infrared-detect pages. */
@RunWith(AppTestRunner::class)
class ControlPagesTest : ControlSteps() {
    @Before
    fun setUp() {
        ControlRoutes.feedback.clear()
        home()
    }

    @Test
    fun settingsOpenFeedbackAndEditTheCurrentDevice() {
        addDevice(203, "格力", "卧室空调", "空调")
        // The setting page gets the current device as its device param; edit and delete act on
        // that device.
        open("/control/setting", mapOf("device" to current()))
        tap(R.id.item_feedback)
        assertTrue(waitRoute("/control/feedback"))
        // Back from feedback returns to the setting page, where the edit item is tapped.
        tap(R.id.iv_back)
        tap(R.id.item_edit)
        assertTrue(waitRoute("/control/edit"))
        assertEquals("卧室空调", view<EditText>(R.id.et_name).text.toString())
        view<EditText>(R.id.et_name).setText("书房空调")
        tap(R.id.btn_save)
        assertTrue(waitRoute("/app/index"))
        // Editing replaces the device in place: one device remains, it has the new alias, and it
        // stays current.
        assertEquals(listOf("书房空调"), getInfraredDeviceList().map { it.alias })
        assertEquals("书房空调", current()?.alias)
    }

    @Test
    fun deletingTheCurrentDeviceMakesThePreviousOneCurrent() {
        addDevice(101, "小米盒子", "客厅电视", "电视")
        addDevice(203, "格力", "卧室空调", "空调")
        open("/control/setting", mapOf("device" to current()))
        tap(R.id.item_delete)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the delete dialog removes the current device and routes home, and the device
        // added before it becomes current.
        assertTrue(waitRoute("/app/index"))
        assertEquals(listOf("客厅电视"), getInfraredDeviceList().map { it.alias })
        assertEquals("客厅电视", current()?.alias)
    }

    @Test
    fun feedbackIsSentAndAnEmptyTextIsRefused() {
        // Baseline count, since earlier tests may already have recorded remote/send requests.
        val sent = AppServer.requests("remote/send").size
        open("/control/feedback")
        tap(R.id.btn_commit)
        assertTrue(waitToast("请输入反馈内容!"))
        // An empty text is refused before any request goes out.
        assertEquals(sent, AppServer.requests("remote/send").size)
        view<EditText>(R.id.et_feedback).setText("格力的关机键没反应")
        tap(R.id.btn_commit)
        assertTrue(waitToast("反馈成功"))
        // The fake server records the text as sent, and the page then returns home.
        assertEquals(listOf("格力的关机键没反应"), ControlRoutes.feedback)
        assertTrue(waitRoute("/app/index"))
    }

    @Test
    fun explainAndInfraredDetectOpenAndGoBack() {
        open("/module_walk/index")
        tap(R.id.iv_explain)
        assertTrue(waitRoute("/control/explain"))
        tap(R.id.iv_back)
        assertTrue(waitRoute("/module_walk/index"))
        // Opened directly over the tab, so back lands on /module_walk/index again.
        open("/control/infrared_detect")
        tap(R.id.iv_back)
        assertTrue(waitRoute("/module_walk/index"))
    }
}
