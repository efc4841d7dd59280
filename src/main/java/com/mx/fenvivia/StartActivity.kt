/*
 * Starts the app: it records how the app was launched, then either shows a user-agreement dialog
 * or sends the user straight on to the splash bridge route. onCreate pushes the activity onto the
 * stack and handles the launch intent. In the king flavor, each value from IsHwLiveData picks the
 * path: true shows the dialog, false goes straight on. Consent is stored under
 * "isShowedUserAgreement", so a later launch skips the dialog. userProtocolDialog is lateinit and
 * is set only inside showUserAgreementDialog, so the consent, refusal and refusal-dialog methods
 * must run only after that dialog exists.
 */
package com.mx.fenvivia

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.core.content.edit
import androidx.lifecycle.Observer

import app.MyApplication

import app.device.DeviceRepository
import app.tracking.EventTracker

import com.alibaba.android.arouter.launcher.ARouter
import com.zm.common.BaseActivity
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import com.zm.module.walk.component.UserAgreementDialogNew

import configs.APP_MAIN
import configs.Constants
import configs.H5
import configs.getSp

import datareport.ReportUtils

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

import livedata.IsHwLiveData

import ui.stack.ActivityStackManager

import ui.dialog.DialogHelper

import utils.HwUtils

class StartActivity : BaseActivity() {
    /**
     * Null until showUnAgreeDialog runs; its two buttons dismiss it through this field.
     */
    var unAgreeDialog: Dialog? = null
    private lateinit var userProtocolDialog: UserAgreementDialogNew

    private var navigatedToWeb: Boolean = false

    /**
     * Passed to DeviceRepository.applyConfigNow. Pull mode is fixed at 0.
     */
    class StartupConfig : DeviceRepository.DeviceConfig {
        override fun getAppId(): String = Constants.UDI
        override fun getDelayMillis(): Long = Constants.STARTAPP_DELAY
        override fun getPullMode(): Int = 0
    }

    private fun agreeAndEnter() {
        // The flag is written before leaving, so the next launch goes through the
        // startMainActivity branch of showUserAgreementDialog.
        getSp(Kue.getKue()).edit { putBoolean("isShowedUserAgreement", true) }
        userProtocolDialog.dismiss()
        // Application init runs only after consent here, then the route opens and this screen
        // finishes.
        MyApplication.getInstance()?.init()
        startMainActivity()
        finish()
    }

    private fun handleLaunchIntent(intent: Intent) {
        // A non-null sourceBounds counts as a launch. TYPE is -1 only until the first counted
        // launch: it becomes 1 and event "l" is sent with "1". Later intents skip this because
        // TYPE is no longer -1.
        val isLaunch: Boolean = intent.sourceBounds != null
        if (isLaunch && Constants.TYPE == -1) {
            Constants.TYPE = 1
            EventTracker.sendEventWithParams(
                subEventName = "l",
                params = listOf("${Constants.TYPE}")
            )
        }
        // Runs on every call, including intents delivered through onNewIntent.
        Constants.startApp = true
        ReportUtils.reportAlive(this)
    }

    private fun disagreeProtocol() {
        userProtocolDialog.dismiss()
        showUnAgreeDialog()
    }

    private fun openPrivacyPolicy() {
        // Set before routing to the privacy page; openUserAgreement does the same for its page.
        navigatedToWeb = true
        ARouter.getInstance().build("/module_mine/index/secrets_hw")
            .withString("url", H5.HW_PRIVACE_POLICY)
            .navigation()
    }

    private fun showUnAgreeDialog() {
        val dialogView: View =
            View.inflate(this, R.layout.dialog_unagreement_new, null)

        unAgreeDialog =
            DialogHelper.showDialog(this, dialogView)

        // 取消
        dialogView.findViewById<TextView>(R.id.tvUnAgree)?.setOnClickListener {
            // The agreement dialog is shown again before going to the home screen, so it is
            // waiting when the user comes back.
            unAgreeDialog?.dismiss()
            userProtocolDialog.show()
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
        }

        // 重新查看
        dialogView.findViewById<TextView>(R.id.tvCheck)
            ?.setOnClickListener { unAgreeDialog?.dismiss()
                userProtocolDialog.show()}

    }

    private fun showUserAgreementDialog() {
        Log.e("-------->","---------->showUserAgreementDialog");
        Log.e("-------->","---------->isShowedUserAgreement="+
                getSp(Kue.getKue()).getBoolean(
                    "isShowedUserAgreement",
                    false
                ));
        // The same stored flag read above; if it is true, no dialog is built.
        if (getSp(Kue.getKue()).getBoolean(
                "isShowedUserAgreement",
                false
            )
        ) {
            startMainActivity()
        } else {
            try {
                userProtocolDialog =
                    UserAgreementDialogNew(this, R.style.DialogCommon)
                // Codes 1 and 2 open web pages, and 0 and 3 accept. Code 4 refuses only while
                // DYNAMIC_REVIEW_STATE is true, otherwise it also accepts. Any other code does
                // nothing.
                userProtocolDialog.dialogCallback = { flag: Int ->
                    when (flag) {
                        1 -> openUserAgreement()
                        2 -> openPrivacyPolicy()
                        0, 3 -> agreeAndEnter()
                        4 -> if (Constants.DYNAMIC_REVIEW_STATE) {
                            disagreeProtocol()
                        } else {
                            agreeAndEnter()
                        }
                    }
                }
                userProtocolDialog.show()
            } catch (t: Throwable) {
                LogUtils.tag("MainFragment")
                    .d(" 用户权限展示 err=${t.javaClass.simpleName} msg=${t.message}")
            }
        }
    }

    private fun startDelayedInit() {
        DeviceRepository.applyConfigNow(
            StartupConfig(),
            HwUtils.shouldUploadBasicInfo()
        )
    }

    private fun startMainActivity() {
        Log.e("-------->","---------->startMainActivity");
        // Replaces this screen with the splash bridge route instead of stacking on top of it.
        mRouter.replace("/app/splash_bridge")
    }

    private fun openUserAgreement() {
        navigatedToWeb = true
        ARouter.getInstance().build("/module_mine/index/secrets_hw")
            .withString("url", H5.HW_USER_AGREEMENT)
            .navigation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackManager.instance?.push(this)
        ARouter.getInstance().inject(this)
        handleLaunchIntent(intent)
        if(Constants.FLAVOR_IS_KING) {
            // Each emitted value runs its branch again, so the saved review state, APP_MAIN and
            // the device config are reapplied every time.
            IsHwLiveData.observe(this, Observer {
                if (it) {
                    Log.e("-------->","---------->it="+it);
                    MainScope().launch {
                        Constants.saveReviewState(true)
                    }
                    APP_MAIN = "/app/index"
                    // The dialog comes before startDelayedInit here. The false branch applies the
                    // config first and then routes.
                    showUserAgreementDialog()
                    startDelayedInit()

                } else {
                    MainScope().launch {
                        Constants.saveReviewState(false)
                    }
                    APP_MAIN = "/app/index"
                    startDelayedInit()
                    startMainActivity()
                }
            })
        }else{
            // The non-king flavor never observes the live data and always resets the review state
            // to false.
            MainScope().launch {
                Constants.updateReviewStateToFalse()
            }
            APP_MAIN = "/app/index"
            startDelayedInit()
            startMainActivity()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A null intent is ignored.
        if (intent != null)  handleLaunchIntent(intent)
    }

}
