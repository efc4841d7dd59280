package app

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Process
import app.device.DeviceRepository
import app.device.DeviceUtils
import app.device.InitConfig
import base.net.http.api.HttpApi
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.mx.fenvivia.module.mine.helper.WxPayHelper
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.zm.common.BaseApplication
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import configs.Constants
import configs.Server
import configs.getSp
import datareport.ReportUtils
import pay.sdk.PaySdk
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The application: [init] sets the app going (route tables, device registration and reports, the pay
 * SDK, the WeChat API). MainApplication calls it at once, or in the King flavour once the review
 * state and the user's agreement allow it.
 */
open class MyApplication : BaseApplication() {

    /** Whether the user is a VIP, as the server last reported it (also `MyApplication.isVip`). */
    var mIsVip: Boolean = false

    private var initialized = false

    /** The WeChat API, registered with the app id by [init]. */
    private var wxApi: IWXAPI? = null

    override fun onCreate() {
        super.onCreate()
        sInstance = this
        // The router is needed by the very first screen, before the user has agreed to anything.
        initRouter()
        // StartActivity reports the start (DeviceRepository.applyConfigNow) before the agreement is answered.
        DeviceRepository.init(this, InitConfig(Constants.APPID, "", Server.url, Server.url, InitConfig().reportPath, ""))
    }

    /** Whether this is the app's main process (not a helper process of an SDK). */
    fun isMainProcess(): Boolean {
        val am = getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return true
        val name = am.runningAppProcesses?.firstOrNull { it.pid == Process.myPid() }?.processName ?: return true
        return name == packageName
    }

    /** Sets the app going; runs once, later calls do nothing. */
    open fun init() {
        if (initialized) return
        initialized = true
        initRouter()
        PaySdk.init(this, WxPayHelper.APP_ID, HttpApi(), Server.url)
        wxApi = WxPayHelper.createApi()
        // Without a qid the device has never registered: the signed registration is the only call that
        // yields one (qid updates and the start state need it).
        if (DeviceUtils.getQid().isNullOrEmpty()) {
            DeviceRepository.sendSignedRequest {
                LogUtils.tag(TAG).i("device registration done, qid=${DeviceUtils.getQid()}")
            }
        }
    }

    /**
     * ARouter with the route tables. ARouter finds its tables by scanning the APK's dex files, which a
     * test host (Robolectric) has not, so each table is registered by name the way ARouter's
     * auto-register plugin does it (LogisticsCenter.register), before ARouter.init so that ARouter's
     * own services are found; a table missing from this build is skipped.
     */
    private fun initRouter() {
        if (routerReady) return
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        ROUTE_TABLES.forEach { name ->
            val className = "com.alibaba.android.arouter.routes.$name"
            try {
                Class.forName(className)
                register.invoke(null, className)
            } catch (e: ClassNotFoundException) {
                LogUtils.tag(TAG).d("no route table $className")
            }
        }
        ARouter.init(this)
        routerReady = true
    }

    companion object {
        private const val TAG = "MyApplication"
        private const val KEY_DAY_ALIVE = "day_alive_date"

        /** Every route table of the app's modules (roots and provider groups), plus ARouter's own. */
        private val ROUTE_TABLES = listOf(
            "ARouter\$\$Root\$\$arouterapi", "ARouter\$\$Providers\$\$arouterapi",
            "ARouter\$\$Root\$\$app", "ARouter\$\$Providers\$\$app",
            "ARouter\$\$Root\$\$module_mine", "ARouter\$\$Providers\$\$module_mine",
            "ARouter\$\$Root\$\$module_walk",
            "ARouter\$\$Root\$\$module_task",
            "ARouter\$\$Root\$\$sport_zy"
        )

        private var sInstance: MyApplication? = null
        private var routerReady = false
        private var dayAliveScheduled = false
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        @JvmStatic
        fun getInstance(): MyApplication? = sInstance

        @JvmStatic
        fun instance(): MyApplication? = sInstance

        @JvmStatic
        fun current(): Application? = sInstance

        /** The VIP flag: the same value as `instance()?.mIsVip`. */
        @JvmStatic
        val isVip: Boolean
            get() = sInstance?.mIsVip ?: false

        /**
         * Reports the day's alive once per calendar day, and schedules the same for the start of the
         * next day while the process lives.
         */
        @JvmStatic
        @Synchronized
        fun scheduleDayAlive() {
            val app = sInstance ?: return
            val today = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
            val sp = getSp(Kue.kue)
            if (sp.getString(KEY_DAY_ALIVE, "") != today) {
                sp.edit().putString(KEY_DAY_ALIVE, today).apply()
                ReportUtils.reportAlive(app)
            }
            if (dayAliveScheduled) return
            dayAliveScheduled = true
            val next = Calendar.getInstance().apply {
                add(Calendar.DAY_OF_YEAR, 1)
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 1)
                set(Calendar.MILLISECOND, 0)
            }
            mainHandler.postDelayed({
                dayAliveScheduled = false
                scheduleDayAlive()
            }, next.timeInMillis - System.currentTimeMillis())
        }
    }
}
