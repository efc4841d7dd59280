/*
 * Drives the "main" DialogPool inside a started host activity. Two dialogs are queued, and nothing
 * shows until start() is called. The dialog built with the constructor's default priority shows
 * first. The one given priority 1 follows only after the first is dismissed through its agree
 * button. The test also checks that create hands back the same pool per name until destroy frees
 * that name.
 */
package com.zm.common

import android.content.Intent
import android.widget.TextView
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.module.walk.R
import com.zm.module.walk.component.UserAgreementDialog
import component.BackDialog
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import testing.AppDriver
import testing.AppTestRunner
import com.zm.module.walk.MainActivity as HostActivity

/** The "main" DialogPool as the home pages use it: queued dialogs shown one at a time by priority. */
@RunWith(AppTestRunner::class)
class DialogPoolTest {
    /**
     * Runs after every test, including a failing one, because create returns any pool still
     * registered under "main" and would carry queued dialogs into the next test.
     */
    @After
    fun destroy() = DialogPoolManager.destroy("main")

    @Test
    fun queuedDialogsShowOneAfterTheOtherByPriority() {
        val fm = AppDriver.start(HostActivity::class.java, Intent()).supportFragmentManager
        val pool = DialogPoolManager.create("main")
        // A second create with the same name returns the pool already registered instead of
        // building another.
        assertSame(pool, DialogPoolManager.create("main"))
        val back = BackDialog.create()
        val agreement = UserAgreementDialog.newInstance()
        var shown = 0
        pool.put(DialogPool.PriorityDialog(back, "back", fm, 1))
        pool.put(DialogPool.PriorityDialog(agreement, "shoesAddition", fm).apply { setDialogShowCallback { shown++ } })
        // Pumps the looper for a bound of 1 with a never-true condition, so any work posted by
        // put() gets a chance to show a dialog before the check that nothing appeared.
        AppDriver.runUntil(1) { false }
        assertFalse(back.isAdded || agreement.isAdded) // nothing before start

        pool.start()
        assertTrue(AppDriver.runUntil(5) { agreement.dialog?.isShowing == true })
        // The show callback fired exactly once and the back dialog is not added, so the pool shows
        // one dialog at a time.
        assertTrue(shown == 1 && !back.isAdded)

        // Tapping agree dismisses the agreement dialog, which is what lets the pool move on to the
        // next queued dialog.
        agreement.requireView().findViewById<TextView>(R.id.tv_agree).performClick()
        assertTrue(AppDriver.runUntil(5) { back.dialog?.isShowing == true })
        assertFalse(agreement.isAdded)

        DialogPoolManager.destroy("main")
        // Once destroyed, the name is free again, so create builds a new pool.
        assertNotSame(pool, DialogPoolManager.create("main"))
    }
}
