/*
 * Turns the outcome list of an RxPermissions request into either log lines or calendar reminders.
 * Any denied entry is logged and ends the call, with the log telling whether a rationale may still
 * be shown. When every entry is granted, both calendar permissions are checked again through
 * RxPermissions, PermissionHelper and ActivityCompat. Only then are two reminders written on the
 * main dispatcher. The checks read the activity held in BaseActivity.activity, and the reminder
 * step dereferences KueRouter.context with !!.
 */
package com.zm.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.module.task.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import permission.PermissionHelper
import app.reminder.ReminderHelper
import timber.log.Timber

/**
 * Used as a plain function over the granted/denied list; the RxPermissions instance is kept only
 * for the later isGranted and isRevoked checks.
 */
class CalendarPermissionResult(private val rxPermissions: RxPermissions) : (List<Permission>) -> Unit {
    override fun invoke(permissions: List<Permission>) {
        // Entries are checked in order, and the first denied one stops everything. For example,
        // [READ granted, WRITE denied] logs WRITE and returns with no reminders.
        for (permission in permissions) {
            if (!permission.granted) {
                // A denied entry that still allows a rationale is logged as a plain failure; a
                // denied entry without one is logged under the never-ask message.
                if (permission.shouldShowRequestPermissionRationale) {
                    Timber.tag("Calendar").e("requestPermission onFailure${permission.name}")
                    Timber.tag("Permissions").e("requestPermission onFailure")
                } else {
                    Timber.tag("Calendar").e("requestPermission onFailureWithNeverAsk${permission.name}")
                    Timber.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                }
                return
            }
        }

        // Reached when no entry is denied, which includes an empty list, so the calendar checks
        // below still decide whether anything is written.
        Timber.tag("Calendar").d("requestPermission onSuccess")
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
                // The job runs in GlobalScope on the main thread, so it is not cancelled with the
                // fragment or activity that requested the permissions.
                GlobalScope.launch(Dispatchers.Main) {
                    // Both reminders share a prefix built from the project_name string. A null
                    // KueRouter.context throws here through !!.
                    ReminderHelper.updateReminderTime(
                        KueRouter.context, "【${
                            KueRouter.context!!.getString(
                                R.string.project_name
                            )
                        }】手指点一点，奖励轻松得，勤签到快提现", 8
                    )
                    // Second reminder; 8 and 15 are passed to updateReminderTime unchanged.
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
