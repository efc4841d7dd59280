/*
 * Opens the task web fragment at its routes and calls its JS bridge handlers directly through
 * webview.callFromPage, the way the loaded page would. Each handler's callback payload is appended
 * to answers in call order. Results are checked through answers, toasts, shown dialogs and
 * requests recorded by the fake server. For the calendar handler, the checks use thrown exceptions
 * and calendar rows. The before-hook clears the server's invite and sign-in records and returns
 * home, so each test starts fresh.
 */
package com.zm.module.task

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.reminder.ReminderHelper
import com.zm.common.BaseActivity
import com.zm.common.Kue
import com.zm.module.task.component.WVJBWebViewHelper
import configs.Constants
import configs.TokenHelper
import configs.sp
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.AppServer
import server.TaskRoutes
import testing.AppDriver
import testing.AppTestRunner
import testing.TaskSportSteps
import testing.mine.home
import testing.mine.open
import wendu.webviewjavascriptbridge.WVJBWebView

/** The task web page (/module_task/...) and its JS handlers, called as the page calls them. */
@RunWith(AppTestRunner::class)
class TaskWebTest {
    /**
     * Shared by every call within a test; tests that check several rounds clear it between rounds.
     */
    private val answers = ArrayList<Any?>()

    @Before
    fun start() {
        TaskRoutes.inviteCodes.clear()
        TaskRoutes.signIns.clear()
        home()
    }

    /**
     * Routes to path with the matching H5 url as its url param; the cast fails if the route shows
     * anything but TaskWebFragment.
     */
    private fun open(path: String = "/module_task/page") = open(path, mapOf("url" to "https://h5.task.example$path")) as TaskWebFragment

    /**
     * Uses the handler's name as the assertion message, so a false return from callFromPage names
     * the handler; every response is appended to answers.
     */
    private fun TaskWebFragment.call(name: String, data: Any? = null) = assertTrue(name, webview.callFromPage(name, data,
        object : WVJBWebView.WVJBResponseCallback<Any?> { override fun onResult(data: Any?) { answers += data } }))

    @Test
    fun eachPathLoadsItsUrl() {
        for (path in listOf("/module_task/index", "/module_task/page", "/module_task/x5page", "/module_task/active"))
            assertEquals("https://h5.task.example$path", shadowOf(open(path).webview).lastLoadedUrl)
    }

    @Test
    fun valuesByKeyAndSuffix() {
        val page = open()
        // One value per stored type. Keys are then asked for with a type suffix, so "a_int" is
        // expected to read the int a and answer "7", while a plain "e" reads the string.
        Kue.kue.sp.edit().putInt("a", 7).putLong("b", 8L).putBoolean("c", true).putFloat("d", 1.5f).putString("e", "x").commit()
        val token = TokenHelper.getTokenWithoutBearer(page.requireContext())
        // getValue and getPreference must give identical answers to the same keys.
        for (name in listOf("getValue", "getPreference")) {
            answers.clear()
            // SAVE_TOKEN is expected to answer the token without its Bearer prefix, and the
            // unknown key "none" the string "-1".
            listOf("a_int", "b_long", "c_boolean", "d_float", "e", "SAVE_TOKEN", "none").forEach { page.call(name, "{\"key\":\"$it\"}") }
            assertEquals(listOf("7", "8", "true", "1.5", "x", token, "-1"), answers)
        }
    }

    @Test
    fun inviteWithAndWithoutCode() {
        val page = open()
        // With an empty invite code, both handlers are expected to toast instead of sending a bind
        // request.
        Constants.INVITE_CODE = ""
        page.call("bindInviteCode")
        page.call("invite")
        assertEquals("用户邀请码为空", ShadowToast.getTextOfLatestToast())
        assertEquals(0, AppServer.requests("task/invite/bind").size)
        Constants.INVITE_CODE = "ABC123"
        page.call("bindInviteCode")
        page.call("invite")
        // Waits until both bind requests reach the fake server and it has stored a code.
        AppDriver.runUntil { AppServer.requests("task/invite/bind").size == 2 && TaskRoutes.inviteCodes.isNotEmpty() }
        // Four "1" answers for four calls: the two empty-code calls also answered "1" even though
        // they sent nothing.
        assertEquals(listOf("1", "1", "1", "1"), answers)
        assertEquals(listOf("ABC123", "ABC123"), AppServer.requests("task/invite/bind").map { it.param("invite_code") })
        // Both binds carried the same code; single() fails if the server stored more than one
        // entry.
        assertEquals("ABC123", TaskRoutes.inviteCodes.values.single())
    }

    @Test
    fun signInShowsDialogThenAnswers() {
        val page = open()
        // The first sign-in of the day is expected to show an AlertDialog with the reward message
        // before answering.
        page.call("signIn", "{}")
        // Picks the last AlertDialog that is still showing, so dialogs dismissed earlier are
        // skipped.
        fun dialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing }
        // On failure, the message lists every dialog shown so far.
        assertTrue(ShadowDialog.getShownDialogs().toString(), AppDriver.runUntil { dialog() != null })
        val dialog = dialog()!!
        assertEquals("获得10金币，已连续签到1天", dialog.findViewById<TextView>(android.R.id.message)?.text.toString())
        dialog.dismiss()
        // A second call on the same day answers "0" and toasts; by now the first call's "1" has
        // also arrived, giving two answers in that order.
        page.call("signIn", "{}")
        AppDriver.runUntil { answers.size == 2 }
        assertEquals(listOf("1", "0"), answers)
        assertEquals("今日已签到", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun showAdCoversPageUntilTapped() {
        val page = open()
        page.call("showAd", "https://ad.example/1")
        // showAd is expected to add a view tagged AD_VIEW_TAG over the page and to remove it when
        // that view is clicked.
        page.root.findViewWithTag<View>(WVJBWebViewHelper.AD_VIEW_TAG).performClick()
        assertNull(page.root.findViewWithTag<View>(WVJBWebViewHelper.AD_VIEW_TAG))
    }

    /**
     * The event titles the calendar is seeded with, each given the bracketed app-name prefix.
     */
    private val titles = listOf("手指点一点，奖励轻松得，勤签到快提现", "幸运大转盘，看图猜答案，动手动脑赢金币").map { "【fenvivia】$it" }

    /** Calls requestCalendarPermission as the page does, answers the system's question with [grant]; returns what the main thread threw. */
    private fun requestCalendar(grant: Boolean): List<Throwable> {
        val page = open()
        val thrown = ArrayList<Throwable>()
        // Main-thread exceptions are collected here instead of failing the test, so callers can
        // assert on exactly what was thrown.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> thrown += e }
        page.call("requestCalendarPermission")
        val activity = BaseActivity.activity
        // The permission request made by the current BaseActivity is what the handler asked for;
        // both calendar permissions must be requested together in one request.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), asked.requestedPermissions.toList())
        // Grants in the shadow application as well, so later permission checks agree with the
        // result delivered next.
        if (grant) shadowOf(activity.application).grantPermissions(*asked.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // Delivers the same result for both permissions under the request code the handler used,
        // as the system would.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { result })
        // Lets work posted after the result run before the thrown exceptions are returned.
        AppDriver.runUntil(3) { false }
        return thrown
    }

    @Test
    fun calendarGrantedReachesReminderUpdate() {
        // Seeds events with these titles, so the granted path has rows to act on; the check below
        // needs exactly one throwable whose stack passes through updateReminderTime.
        TaskSportSteps.calendar(*titles.toTypedArray())
        // ReminderHelper's blank "" id column stops the update at its query: the provider refuses the column
        assertTrue(requestCalendar(true).single().stackTrace.any { it.className == ReminderHelper::class.java.name && it.methodName == "updateReminderTime" })
    }

    @Test
    fun calendarDeniedLeavesCalendarUntouched() {
        val calendar = TaskSportSteps.calendar(*titles.toTypedArray())
        val before = calendar.rows("events")
        // A denial must throw nothing and leave the events rows exactly as they were.
        assertEquals(emptyList<Throwable>(), requestCalendar(false))
        assertEquals(before, calendar.rows("events"))
    }
}
