package utils

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.mx.fenvivia.StartActivity
import com.zm.common.Kue
import configs.Constants
import configs.getSp
import ui.stack.ActivityStackManager

/** Helpers of the King (review) flavour: the agreement gate and what the device report may carry. */
object HwUtils {

    /**
     * The agreement is shown by StartActivity (UserAgreementDialogNew). When it is not running, the
     * first screen the app opens (a shortcut or a notification opening MainActivity) is sent to
     * StartActivity instead, so no screen comes before the agreement.
     */
    fun showUserAgreement(app: Application) {
        if (ActivityStackManager.instance?.findActivity(StartActivity::class.java) != null) return
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                app.unregisterActivityLifecycleCallbacks(this)
                if (activity is StartActivity || getSp(Kue.kue).getBoolean("isShowedUserAgreement", false)) return
                activity.startActivity(Intent(activity, StartActivity::class.java))
                activity.finish()
            }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** Device identifiers go with the start report only out of review, or once the agreement is accepted. */
    fun shouldUploadBasicInfo(): Boolean =
        !Constants.DYNAMIC_REVIEW_STATE || getSp(Kue.kue).getBoolean("isShowedUserAgreement", false)
}
