/*
 * Opens the sport tab host and checks its three tabs. SportAssistantFragment is checked for its
 * step total, week strip and food list. FoodRecordFragment is checked for its web view, error
 * retry and back handling, and UserCenterFragment as a tourist and as a member. The before-hook
 * returns home and removes review_step_record from preferences, so step totals do not carry over
 * between tests. Helpers read views, rows and the food adapter's names, and compare them with
 * RecommendRepository, the data the screens show.
 */
package com.zm.sport_zy

import android.content.*
import android.graphics.Color
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zm.common.Kue
import com.zm.sport_zy.adapter.FoodOptionsAdapter
import com.zm.sport_zy.fragment.ZyMainFragment
import com.zm.sport_zy.fragment.v2.*
import configs.H5
import configs.getSp
import health.review.assistant.repository.RecommendRepository
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import testing.AppDriver
import testing.AppTestRunner
import testing.mine.home
import testing.mine.member
import testing.mine.open
import wendu.webviewjavascriptbridge.WVJBWebView

/** The sport tab host (/sport_zy/index) and its tabs: sport assistant, food record, user centre. */
@RunWith(AppTestRunner::class)
class ZyScreensTest {
    @Before
    fun start() {
        home()
        // Removed so the total starts from its default of 6000 rather than a total saved by an
        // earlier test.
        getSp(Kue.kue).edit().remove("review_step_record").commit()
    }

    /**
     * Opens a fresh host on each call; the cast fails if the route shows another fragment.
     */
    private fun main() = open("/sport_zy/index") as ZyMainFragment
    /**
     * Switches a new host to tab i and returns its single child fragment of type T after one
     * looper pass; single() fails if that fragment is missing or duplicated.
     */
    private inline fun <reified T : Fragment> tab(i: Int) =
        main().apply { switchTab(i) }.childFragmentManager.fragments.filterIsInstance<T>().single().also { AppDriver.runUntil(1) { false } }
    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)
    private fun Fragment.text(id: Int) = v<TextView>(id).text.toString()
    /**
     * The !! fails if the row at position i is not laid out.
     */
    private fun Fragment.row(list: Int, i: Int) = v<RecyclerView>(list).findViewHolderForAdapterPosition(i)!!.itemView
    private fun Fragment.foods() = (v<RecyclerView>(R.id.rsaf_rv_food).adapter as FoodOptionsAdapter).data.map { it.foodName }
    /**
     * Food names the repository holds for a day index, used as the expected list.
     */
    private fun foodsOf(day: Int) = RecommendRepository.getFoodOptions(day).map { it.foodName }
    /**
     * Waits until the latest toast shows exactly text.
     */
    private fun toasted(text: String) = AppDriver.runUntil { ShadowToast.getTextOfLatestToast() == text }

    @Test
    fun switchTabShowsOneTab() {
        val main = main()
        // Classes of the children that are not hidden; each check expects exactly one.
        fun shown() = main.childFragmentManager.fragments.filter { !it.isHidden }.map { it.javaClass }
        assertEquals(listOf(SportAssistantFragment::class.java), shown())
        // tv_bottom_btn_step leads to the user centre and zy_tab_1 to the food record tab.
        main.v<View>(R.id.tv_bottom_btn_step).performClick()
        assertEquals(listOf(UserCenterFragment::class.java), shown())
        main.v<View>(R.id.zy_tab_1).performClick()
        assertEquals(listOf(FoodRecordFragment::class.java), shown())
    }

    @Test
    fun stepTotalWeekAndFoodsOfToday() {
        val page = tab<SportAssistantFragment>(0)
        val today = RecommendRepository.getCurrentDayIndex()
        assertEquals("6000", page.text(R.id.rsaf_tv_step))
        assertEquals(7, page.v<RecyclerView>(R.id.rsaf_rv_date).adapter!!.itemCount)
        // Today's row in the 7-day strip has white text, marking it as selected.
        assertEquals(Color.WHITE, page.row(R.id.rsaf_rv_date, today).findViewById<TextView>(R.id.item_tv_day).currentTextColor)
        assertEquals(foodsOf(today), page.foods())
    }

    @Test
    fun foodConfirmedTwiceAddsUpAndSurvivesRestart() {
        val page = tab<SportAssistantFragment>(0)
        // Each round taps food row 1, waits for a resumed RecommendStepDialog, checks that it
        // names that food, confirms, and waits for the dialog to go.
        repeat(2) {
            page.row(R.id.rsaf_rv_food, 1).performClick()
            // A var so the dialog found inside the runUntil lambda is kept for the checks after
            // it.
            var dialog: RecommendStepDialog? = null
            assertTrue(AppDriver.runUntil {
                dialog = page.parentFragmentManager.fragments.filterIsInstance<RecommendStepDialog>().firstOrNull { it.isResumed }
                dialog != null
            })
            assertEquals(page.foods()[1], dialog!!.text(R.id.rsd_tv_food_name))
            dialog!!.v<View>(R.id.rsd_tv_confirm).performClick()
            AppDriver.runUntil { !dialog!!.isAdded }
        }
        // Two confirms raise 6000 to 18000, so each confirm of this food adds 6000.
        assertEquals("18000", page.text(R.id.rsaf_tv_step))
        // A new host reads the same total, so the total was stored and not only shown.
        assertEquals("18000", tab<SportAssistantFragment>(0).text(R.id.rsaf_tv_step))
    }

    @Test
    fun dateTapChangesFoodList() {
        val page = tab<SportAssistantFragment>(0)
        // The day after today, wrapping from 6 back to 0.
        val other = (RecommendRepository.getCurrentDayIndex() + 1) % 7
        // Precondition: that day's foods differ from today's, otherwise the tap would show no
        // change.
        assertNotEquals(foodsOf(other), page.foods())
        page.row(R.id.rsaf_rv_date, other).performClick()
        assertEquals(foodsOf(other), page.foods())
    }

    @Test
    fun foodRecordLoadsUrlAndRetriesAfterError() {
        val page = tab<FoodRecordFragment>(1)
        val web = shadowOf(page.v<WebView>(R.id.webview))
        assertEquals(H5.FOOD_RECORD, web.lastLoadedUrl)
        // Reports code -2, WebViewClient.ERROR_HOST_LOOKUP, through the older callback; the page
        // then hides the web view and shows clNetError.
        @Suppress("DEPRECATION")
        web.webViewClient.onReceivedError(page.v(R.id.webview), -2, "net::ERR_NAME_NOT_RESOLVED", H5.FOOD_RECORD)
        assertEquals(View.VISIBLE, page.v<View>(R.id.clNetError).visibility)
        assertEquals(View.GONE, page.v<View>(R.id.webview).visibility)

        // The current network is kept so it can be restored after the offline retry.
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetworkInfo
        val cm = shadowOf(manager)
        // With no active network, tapping the error view toasts the net-error tip and keeps the
        // error view shown.
        cm.setActiveNetworkInfo(null)
        page.v<View>(R.id.clNetError).performClick()
        assertTrue(toasted(page.getString(R.string.tip_net_error)))
        assertEquals(View.VISIBLE, page.v<View>(R.id.clNetError).visibility)

        cm.setActiveNetworkInfo(network)
        page.v<View>(R.id.clNetError).performClick()
        // With the network back, the tap reloads once and hides the error view; the web view
        // becomes visible again only when progress reaches 100.
        assertEquals(1, web.reloadInvocations)
        assertEquals(View.GONE, page.v<View>(R.id.clNetError).visibility)
        web.webChromeClient.onProgressChanged(page.v(R.id.webview), 100)
        assertEquals(View.VISIBLE, page.v<View>(R.id.webview).visibility)
    }

    @Test
    fun backOnTheFoodRecordTabGoesToThePageFirst() {
        val page = tab<FoodRecordFragment>(1)
        val web = page.v<WVJBWebView>(R.id.webview)
        // Back on this tab is offered to the page first, so the route stays on the sport host.
        AppDriver.activities.last().onBackPressed()
        assertEquals("/sport_zy/index", AppDriver.route())
        // Once the page answers clickBack with "0", the host leaves for /app/index.
        assertTrue(web.answerFromPage("clickBack", "0"))
        assertTrue(AppDriver.runUntil { AppDriver.route() == "/app/index" })
    }

    @Test
    fun userCenterTouristThenMember() {
        val page = tab<UserCenterFragment>(2)
        // As a tourist, the name starts with 游客, logout and log-off are hidden, and the info row
        // opens login.
        assertTrue(AppDriver.runUntil { page.text(R.id.txt_username).startsWith("游客") })
        assertEquals(View.GONE, page.v<View>(R.id.hw_mine_logout).visibility)
        assertEquals(View.GONE, page.v<View>(R.id.btn_log_off).visibility)
        page.v<View>(R.id.hw_mine_info).performClick()
        assertTrue(AppDriver.runUntil { AppDriver.route() == "/module_mine/index/login" })
        AppDriver.activities.last().onBackPressed()

        // member() signs a user in; the same fragment then shows logout and log-off, and its info
        // row opens mycenter.
        member()
        assertTrue(AppDriver.runUntil { page.v<View>(R.id.hw_mine_logout).isShown && page.text(R.id.txt_username).startsWith("用户") })
        assertEquals(View.VISIBLE, page.v<View>(R.id.btn_log_off).visibility)
        page.v<View>(R.id.hw_mine_info).performClick()
        assertTrue(AppDriver.runUntil { AppDriver.route() == "/module_mine/index/mycenter" })
    }

    @Test
    fun userCenterClearCacheAndContact() {
        val page = tab<UserCenterFragment>(2)
        // Confirming the clear-cache dialog ends with the completion toast.
        page.v<View>(R.id.hw_mine_clear_cache).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(toasted("缓存清理完成"))
        // The contact item copies a number to the clipboard and toasts success.
        page.v<View>(R.id.hw_mine_line_us).performClick()
        assertTrue(toasted("复制QQ号成功"))
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text)
    }
}
