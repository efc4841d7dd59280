/*
 * Schedules two daily calendar reminders, each built from the project_name string plus a fixed
 * message, passing 8 and 15 respectively.
 */
package com.zm.module.task.component

import app.reminder.ReminderHelper
import com.zm.common.router.KueRouter
import com.zm.module.task.R

/**
 * KueRouter.context must be set before this is called, because the !! throws otherwise.
 */
fun showCalendarPrompts() {
    // Schedule the two daily calendar reminders
    // 设置两条每日日历提醒
    ReminderHelper.updateReminderTime(
        KueRouter.context,
        "【${KueRouter.context!!.getString(R.string.project_name)}】手指点一点，奖励轻松得，勤签到快提现",
        8
    )
    ReminderHelper.updateReminderTime(
        KueRouter.context,
        "【${KueRouter.context!!.getString(R.string.project_name)}】幸运大转盘，看图猜答案，动手动脑赢金币",
        15
    )
}
