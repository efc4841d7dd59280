/*
 * Follows the start sequence from launch to home: tourist login or a saved token, the splash
 * routes, and the review-state agreement dialog with its refusal path. It also checks
 * ActivityStackManager's finishing rules. Each test resets StartSteps first and tears it down
 * after. Most checks compare request counts taken before and after startToHome, or the exact route
 * list that AppDriver records.
 */
package com.mx.fenvivia

import analytics.AnalyticsEvents
import android.app.*
import android.content.Intent
import android.view.View
import com.zm.module.walk.R.id.*
import com.zm.module.walk.component.UserAgreementDialogNew
import configs.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import server.*
import testing.*
import testing.StartSteps.sp
import ui.stack.ActivityStackManager

@RunWith(AppTestRunner::class)
class StartFlowTest {
    @Before fun setUp() = StartSteps.reset()
    @After fun tearDown() = StartSteps.tearDown()

    /**
     * A count, so a test compares before and after rather than absolute totals.
     */
    private fun requests(path: String) = AppServer.requests(path).size
    /**
     * Null when the latest dialog is of another type, so the waits below keep polling.
     */
    private fun agreement() = ShadowDialog.getLatestDialog() as? UserAgreementDialogNew
    private fun click(d: Dialog?, id: Int) = d!!.findViewById<View>(id).performClick()
    /**
     * StartSteps.king(1) runs before launch, and the helper waits up to 5 for the agreement dialog
     * to show.
     */
    private fun showAgreement() {
        StartSteps.king(1)
        AppDriver.launch()
        assertTrue(AppDriver.runUntil(5) { agreement()?.isShowing == true })
    }

    @Test fun normalFlavourStartsAsTouristThroughSplashAdToHome() {
        // The application's onCreate runs again after the flag changes.
        Constants.FLAVOR_IS_KING = false
        StartSteps.app.onCreate()
        val tourists = requests("common/login/temp")
        StartSteps.startToHome()
        // The exact order shows that the non-review start passes through splashAd. StartActivity
        // finishes once it has handed over.
        assertEquals(listOf("/app/splash_bridge", "/app/splash", "/app/splashAd", "/app/index"), AppDriver.routes)
        assertTrue(AppDriver.activities[0] is StartActivity && AppDriver.activities[0].isFinishing)
        assertEquals(tourists + 1, requests("common/login/temp"))
        assertTrue(TokenHelper.getToken(StartSteps.app).isNotEmpty())
        val events = AnalyticsEvents.events
        // Exactly one "on"/"l" event, so it is not logged twice during start.
        assertEquals(1, events.count { it.name == "on" && it.subName == "l" })
        assertTrue(events.any { it.params == listOf("startup_home_page") })
        assertTrue(events.any { it.reporter == "pagestat.PageTracker" && it.params == listOf("main_page") })
    }

    @Test fun savedTokenLoadsTheUserInsteadOfMakingATourist() {
        TokenHelper.saveToken(StartSteps.app, CommonRoutes.newUser("udi1").token)
        val tourists = requests("common/login/temp")
        StartSteps.startToHome()
        assertEquals(tourists, requests("common/login/temp"))
        assertTrue(requests("common/user") > 0)
    }

    /**
     * The saved qid is sent on switchStatus and kept in HwSwichManager. A state of 1 is cached in
     * hw_state_entity and turns review on. Agreeing stores the flag and reaches home within 60.
     */
    @Test fun kingReviewAskedShowsAgreementAndAgreeingEnters() {
        support.data.local.prefs.Prefs.save(StartSteps.app, "qid", "q77")
        showAgreement()
        assertEquals("q77", AppServer.requests("common/huawei/switchStatus").last().param("qid"))
        assertEquals("q77", manager.HwSwichManager.qid)
        assertTrue(sp.getString("hw_state_entity", "")!!.contains("\"state\":1"))
        assertTrue(Constants.DYNAMIC_REVIEW_STATE)
        click(agreement(), clAgree)
        assertTrue(AppDriver.runUntil(60) { AppDriver.route() == "/app/index" })
        assertTrue(sp.getBoolean("isShowedUserAgreement", false))
        // in review the splash ad is skipped
        assertEquals(listOf("/app/splash_bridge", "/app/splash", "/app/index"), AppDriver.routes)
    }

    /**
     * Declining shows a refusal dialog. tvCheck returns to the agreement, and tvUnAgree starts a
     * home-category intent while the agreement stays up, no route is opened and the flag is not
     * stored. The privacy link starts an activity on H5.HW_PRIVACE_POLICY.
     */
    @Test fun kingDecliningInReviewShowsTheRefusalDialog() {
        showAgreement()
        val dialog = agreement()!!
        click(dialog, tv_not_agree)
        val refusal = ShadowDialog.getLatestDialog()
        assertTrue(refusal.isShowing && !dialog.isShowing)
        click(refusal, R.id.tvCheck)
        assertTrue(dialog.isShowing && !refusal.isShowing)
        click(dialog, tv_not_agree)
        click(ShadowDialog.getLatestDialog(), R.id.tvUnAgree)
        assertTrue(StartSteps.nextStarted()!!.hasCategory(Intent.CATEGORY_HOME))
        assertTrue(dialog.isShowing && AppDriver.routes.isEmpty())
        assertFalse(sp.getBoolean("isShowedUserAgreement", false))
        click(dialog, tv_privacy_policy)
        assertEquals(H5.HW_PRIVACE_POLICY, StartSteps.nextStarted()!!.getStringExtra("url"))
    }

    /**
     * The cached state 0 is used even though the server would answer 1. No new switchStatus
     * request is sent, review is off and the agreement flag stays unset.
     */
    @Test fun kingCachedSwitchStateIsNotAskedAgain() {
        sp.edit().putString("hw_state_entity", "{\"state\":0}").commit()
        CommonRoutes.hwState = 1
        val asked = requests("common/huawei/switchStatus")
        StartSteps.app.onCreate()
        StartSteps.startToHome()
        assertEquals(asked, requests("common/huawei/switchStatus"))
        assertFalse(Constants.DYNAMIC_REVIEW_STATE || sp.getBoolean("isShowedUserAgreement", false))
    }

    @Test fun activityStackFinishesByClassTopAndAll() {
        val stack = ActivityStackManager.instance!!
        // a and c share a class and b does not, which lets the class-based calls be told apart.
        val (a, b, c) = listOf(Activity::class.java, MainActivity::class.java, Activity::class.java)
            .map { Robolectric.buildActivity(it).get().also(stack::push) }
        // The top is the last activity pushed, while findActivity returns a, the earliest match.
        assertSame(c, stack.getTopActivity())
        assertSame(a, stack.findActivity(Activity::class.java))
        // After this call a is finishing but c, of the same class, is not.
        stack.finishActivitiesOfClass(Activity::class.java)
        assertTrue(a.isFinishing && !c.isFinishing)
        stack.finishActivitiesExceptClass(Activity::class.java)
        assertTrue(b.isFinishing && !c.isFinishing)
        // finishTop finishes c and leaves the stack empty.
        stack.finishTop()
        assertTrue(c.isFinishing && stack.activityStack!!.isEmpty())
    }
}
