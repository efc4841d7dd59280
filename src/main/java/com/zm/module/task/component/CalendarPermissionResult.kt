package com.zm.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.module.task.R
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import permission.PermissionHelper
import app.reminder.ReminderHelper

class CalendarPermissionResult(private val rxPermissions: RxPermissions) : Lambda<Unit>(1), (List<com.tbruyelle.rxpermissions2.Permission>) -> Unit {
    override fun invoke(p1: List<com.tbruyelle.rxpermissions2.Permission>) {
        for (it in p1) {
            if (!it.granted) {
                if (it.shouldShowRequestPermissionRationale) {
                    for (name in listOf(it.name)) {
                        timber.log.Timber.tag("Calendar").e("requestPermission onFailure$name")
                    }
                    timber.log.Timber.tag("Permissions").e("requestPermission onFailure")
                } else {
                    for (name in listOf(it.name)) {
                        timber.log.Timber.tag("Calendar").e("requestPermission onFailureWithNeverAsk$name")
                    }
                    timber.log.Timber.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                }
                return
            }
        }

        timber.log.Timber.tag("Calendar").d("requestPermission onSuccess")
        /** 当请求了读写权限，并且两个权限都被授予了 */
        if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) && rxPermissions.isGranted(
                Manifest.permission.READ_CALENDAR
            )
        ) {
            // 日历权限仍然有效时才写入提醒
            if (PermissionHelper.hasPermission(
                    BaseActivity.activity,
                    PermissionHelper.readCalendarPermission()
                ) && PermissionHelper.hasPermission(
                    BaseActivity.activity,
                    PermissionHelper.writeCalendarPermission()
                ) && !rxPermissions.isRevoked(
                    Manifest.permission.READ_CALENDAR
                ) && !rxPermissions.isRevoked(
                    Manifest.permission.WRITE_CALENDAR
                ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                    BaseActivity.activity,
                    Manifest.permission.READ_CALENDAR
                ) && !ActivityCompat.shouldShowRequestPermissionRationale(
                    BaseActivity.activity,
                    Manifest.permission.WRITE_CALENDAR
                )
            ) {
                GlobalScope.launch(Dispatchers.Main) {
                    ReminderHelper.updateReminderTime(
                        KueRouter.context, "【${
                            KueRouter.context!!.getString(
                                R.string.project_name
                            )
                        }】手指点一点，奖励轻松得，勤签到快提现", 8
                    )
                    ReminderHelper.updateReminderTime(
                        KueRouter.context, "【${
                            KueRouter.context!!.getString(
                                R.string.project_name
                            )
                        }】幸运大转盘，看图猜答案，动手动脑赢金币", 15
                    )
                }
            }
        }
    }
}
