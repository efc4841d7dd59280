package com.zm.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import app.reminder.ReminderHelper
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zm.common.BaseActivity
import com.zm.common.router.KueRouter
import com.zm.module.task.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import permission.PermissionHelper
import timber.log.Timber

/**
 * Callback invoked when permission result is received.
 * Handles both success and failure cases, and sets up calendar reminders on success.
 * Note: rxPermissions is captured as a constructor parameter to access isGranted/isRevoked
 * 权限结果回调
 * 处理成功和失败情况，成功时设置日历提醒
 * 注意：rxPermissions 作为构造参数捕获以访问 isGranted/isRevoked
 */
class ZmX5WebViewHelperCalendarPermissionHandler(
    private val rxPermissions: RxPermissions
) : (List<Permission>) -> Unit {
    override fun invoke(permissions: List<Permission>) {
        for (permission in permissions) {
            if (!permission.granted) {
                if (permission.shouldShowRequestPermissionRationale) {
                    Timber.tag("Calendar").e("requestPermission onFailure${permission.name}")
                    Timber.tag("Permissions").e("requestPermission onFailure")
                    return
                }
                Timber.tag("Calendar").e("requestPermission onFailureWithNeverAsk${permission.name}")
                Timber.tag("Permissions").e("requestPermission onFailureWithNeverAsk")
                return
            }
        }
        Timber.tag("Calendar").d("requestPermission onSuccess")
        // When both calendar permissions are granted, both calendar checks pass and nothing is revoked, set reminders
        // 当日历权限均已授予、两项日历检查通过且未被撤销时，设置提醒
        if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) &&
            rxPermissions.isGranted(Manifest.permission.READ_CALENDAR) &&
            PermissionHelper.hasPermission(BaseActivity.activity, PermissionHelper.readCalendarPermission()) &&
            PermissionHelper.hasPermission(BaseActivity.activity, PermissionHelper.writeCalendarPermission()) &&
            !rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) &&
            !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)) {
            // All permissions granted, set reminders
            // 所有权限已授予，设置提醒
            if (!ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.READ_CALENDAR) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity, Manifest.permission.WRITE_CALENDAR)) {
                GlobalScope.launch(Dispatchers.Main) {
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
            }
        }
    }
}
