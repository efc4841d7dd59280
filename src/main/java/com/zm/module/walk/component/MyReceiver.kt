/*
 * Handles a click broadcast. If the app is in the background, it brings the app's task forward. It
 * then starts the main activity, and either reports a newcomer click or switches the main screen
 * to the task tab. Last, it records a user action. The report branch reads a stored "NEWCOMER"
 * preference, while the action label comes from NotificationApiCompat.newcomer, so the two choices
 * can differ.
 */
package com.zm.module.walk.component

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent

import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.module.walk.core.AppForegroundUtils
import com.zm.module.walk.core.BaseClickBroadcast
import com.zm.module.walk.core.NotificationApiCompat

import configs.getSp

import helpers.DataReportHelper

import app.reminder.ActionTracker

import service.OnBottomNavigationSelected

import timber.log.Timber

class MyReceiver : BaseClickBroadcast() {
    /**
     * Scans the running tasks in order and returns the id of the first one whose base activity
     * belongs to this application id, or -1 if there is none.
     */
    private fun findAppTaskId(context: Context): Int {
        val runningTasks = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getRunningTasks(Int.MAX_VALUE)
        var i = 0
        val size = runningTasks.size
        while (i < size) {
            if (runningTasks[i].baseActivity.packageName == BaseApplication.getApplicationId()) {
                return runningTasks[i].id
            }
            i++
        }
        return -1
    }

    private fun moveTaskToFront(context: Context) {
        val taskId = findAppTaskId(context)
        // Only a positive id is moved; the -1 for no match skips the call.
        if (taskId > 0) {
            (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME)
        }
    }

    @SuppressLint("MissingPermission")
    override fun onReceive(context: Context, intent: Intent) {
        // Foreground state is checked on the application, not on the receiver's context.
        val application = BaseApplication.app
        if (!AppForegroundUtils.isAppForeground(application)) {
            moveTaskToFront(application.applicationContext)
        }
        // The activity class is looked up by name at runtime. FLAG_ACTIVITY_NEW_TASK is needed to
        // start an activity from a receiver context.
        context.startActivity(Intent(context, Class.forName("com.mx.fenvivia.MainActivity")).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        })
        val isNewcomer = Kue.kue.getSp().getBoolean("NEWCOMER", false)
        if (isNewcomer) {
            DataReportHelper
                .report("newrednotice_click", mapOf("campaign_id" to "newred"))
        } else {
            // Routing errors are logged and swallowed, so the action record below still runs.
            try {
                (KueRouter.service("/main/service") as? OnBottomNavigationSelected)?.switchFragment("/module_task/index")
            } catch (e: Exception) {
                Timber.tag(TAG).e(e)
            }
        }
        // Only the second label differs: newrednotice_click for newcomers, qitanotice_click
        // otherwise.
        if (NotificationApiCompat.newcomer) {
            ActionTracker.recordAction(
                "user_action",
                listOf("newred", "newrednotice_click", "notice", "null")
            )
        } else {
            ActionTracker.recordAction(
                "user_action",
                listOf("newred", "qitanotice_click", "notice", "null")
            )
        }
    }

    companion object {
        private val TAG = "MyReceiver"
    }
}
