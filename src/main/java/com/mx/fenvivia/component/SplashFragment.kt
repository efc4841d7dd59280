/*
 * Runs the startup splash screen: the first time it becomes visible it prepares user data and then
 * routes to either the main screen or the splash-ad screen. `onFragmentFirstVisible` calls
 * `initView`, which starts the qid update, makes sure a user exists (creating a temporary one when
 * no token is saved) and then loads the badge config. Once the activity-scoped `navTabs` emits,
 * `jumpNext` chooses the destination. It uses the review flag, the saved VIP flag, any pending
 * notification path and whether this is a hot start. Two `MainViewModel` instances are kept: one
 * scoped to the fragment for user and init data, and one scoped to the activity for nav tabs and
 * badges.
 */
package com.mx.fenvivia.component

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.MyApplication
import app.SysNotifyReceiver
import bridge.HotStartBridge
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.fenvivia.MainActivity
import com.mx.fenvivia.R
import com.mx.fenvivia.data.NavTabEntity
import com.mx.fenvivia.data.ShortCutEntity
import com.mx.fenvivia.viewmodule.MainViewModel
import com.zm.common.BaseActivity
import com.zm.common.BaseApplication
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.router.KueRouter
import com.zm.common.util.AndroidExecutor
import com.zm.common.util.LogUtils
import configs.APP_MAIN
import configs.Constants
import configs.TokenHelper
import configs.getSp
import app.device.DeviceRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import manager.HwSwichManager
import service.IMineService
import stats.PageTracker
import support.data.local.prefs.Prefs

@Route(path = "/app/splash")
class SplashFragment : BaseFragment() {
    /**
     * Filled from the route arguments; `jumpNext` pushes "/app/splashAd" with this set to true, so
     * the ad screen can tell a hot start from a cold start.
     */
    @Autowired()
    @JvmField
    var isHotstartBack = false
    private val viewModel: MainViewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }
    /**
     * This instance is shared with the hosting activity, so `navTabs` and badge data loaded here
     * are also visible to the activity's other screens. It needs the fragment to be attached,
     * because `activity!!` throws otherwise.
     */
    private val activityViewModel: MainViewModel by lazy {
        ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
    }
    internal val executor by lazy { AndroidExecutor() }

    /**
     * Shortcuts exist only from API 25 on. The review flag or an empty or null list clears every
     * dynamic shortcut; otherwise the list is rebuilt from the entities.
     */
    private fun addDynamicShortcuts(shortcutslist: List<ShortCutEntity>?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            BaseActivity.activity?.also {
                it.getSystemService(android.content.pm.ShortcutManager::class.java)?.also { shortcutManager ->
                    if (Constants.DYNAMIC_REVIEW_STATE || shortcutslist.isNullOrEmpty()) {
                        shortcutManager.removeAllDynamicShortcuts()
                    } else {
                        realAddShortCut(shortcutslist, shortcutManager,it)
                    }
                }
            }
        }
    }
    /**
     * A null context means the fragment has detached; skipping avoids calling `activityViewModel`,
     * whose lazy getter would throw on `activity!!`.
     */
    private fun getBadgeConfig(context: Context?) {
        if(context == null) {
            return
        }
        activityViewModel.loadBadgeConfig()
    }
    private fun goIndexUrl(url:String): String {
        // Appends the flag with the right separator, for example "a/b?x=1" becomes
        // "a/b?x=1&goindex=true" and "a/b" becomes "a/b?goindex=true". A URL that already contains
        // the flag is returned unchanged.
        return if (url.indexOf("goindex=true") > 0) url else url + if (url.indexOf("?") > 0) "&goindex=true" else "?goindex=true"
    }
    internal fun init() {
        LogUtils.tag("AboutStep").d("init step http request")
        getBadgeConfig(context)
    }
    private fun initStep() {
        // The init step is requested at most once per calendar day: a nonzero saved timestamp that
        // falls on today skips the request.
        val time = getSp(Kue.kue).getLong("InitStepSaveTime", 0)
        if (time != 0L && DateUtils.isToday(time)) {
            LogUtils.tag("AboutStep").d("init step has requested")
        } else {
            viewModel.loadInitStep()
        }
    }
    private fun initView() {
        viewModel.initData()
        jumpFragment()
    }

    private fun jumpFragment() {
        DeviceRepository.scheduleQidUpdate(object : DeviceRepository.QidListener{
            override fun onQIDUpdate(isUpdate: Boolean, params: Map<String, String>) {
                // A non-empty qid is persisted even when `isUpdate` is false. The switch refresh
                // and the change broadcast run only when the qid actually changed.
                val qid = params.get("qid")
                if(context!=null&&!qid.isNullOrEmpty())
                    Prefs.save(context!!,"qid",qid)

                LogUtils.tag("DeviceTag").d("result= $params,update=${isUpdate}}" )

                if(!qid.isNullOrEmpty()&&isUpdate){
                    GlobalScope.launch {
                        MyApplication.current()?.let { HwSwichManager.refreshSwitch(it, qid,true) }

                    }
                    LiveEventBus.get("key_myapplication_qid_change", Boolean::class.java)
                        .post(true)
                }
            }

        })

        KueRouter.init("/mine/service")

        // With no saved token, a temporary user is created first and `init` runs only on success.
        // The executor hands both outcomes to `init` or the toast.
        if (TokenHelper.getToken(BaseApplication.app).isEmpty()) {
            GlobalScope.launch(Dispatchers.Main) {
                (KueRouter.service("/mine/service") as IMineService).initUserTemp().let {
                    if (it) {
                        executor.execute {
                            init()
                        }
                    } else
                        executor.execute {
                            toast("初始化用户信息失败，请稍后再试！")
                        }
                }
            }
        } else {
            // The observer is registered before `loadUserInfo`, so the result of that load
            // triggers `init`.
            viewModel.userInfoLiveData.observe(this, Observer<Boolean> {
                init()
            })
            viewModel.loadUserInfo()
        }


        // Navigation waits for nav tabs, so the main screen has its tabs when it opens. Each
        // emission calls `jumpNext` again with the current pending notification path.
        activityViewModel.navTabs.observe(this, Observer<List<NavTabEntity>> {
            it?.forEach { it ->
                LogUtils.tag("navTabData").i("name=${it.name} path=${it.path} icon=${it.icon}")
            }
            jumpNext(SysNotifyReceiver.getPendingPath())
        })
    }
    private fun jumpNext(path: String) {
        val isVIP = getSp(Kue.kue).getBoolean("is_vip", false)
        LogUtils.tag("startTrack").i("SplashFragment jumpNext")
        LogUtils.tag("startTrack").i("path = ${path}, Constants.DYNAMIC_REVIEW_STATE = ${Constants.DYNAMIC_REVIEW_STATE}, isVip=${isVIP}")
        // On a hot start, the splash is popped off the existing stack instead of replacing it. The
        // review flag, a VIP user or a pending path skips the ad; a pending intent is then
        // forwarded through "PUSHGO". Otherwise "/app/splashAd" is pushed with `isHotstartBack`
        // set.
        if (isHotstartBack) {
            if (Constants.DYNAMIC_REVIEW_STATE || isVIP || path.isNotEmpty()) {
                getRouter().back()
                postIntentTask()
            } else {
                getRouter().back()
                getRouter().push("/app/splashAd", mapOf("isHotstartBack" to true), null, false, false)
                LogUtils.tag("HotStartTag").d("isnot HW_STATE")

            }
        } else {
            // On a cold start, the splash is replaced so that back does not return to it.
            if (Constants.DYNAMIC_REVIEW_STATE || isVIP || path.isNotEmpty())
                getRouter().replace(APP_MAIN)
            else getRouter().replace("/app/splashAd")
        }

    }
    private fun postIntentTask() {
        val bridge = activity as? HotStartBridge
        if (bridge != null) {
            // The intent is taken from the activity by a consuming call and only posted when
            // non-null.
            val intent: Intent? = bridge.consumeIntentTask()
            LogUtils.tag("startTrack").i("SplashFragment postIntentTask intent=${intent == null}")
            if (intent != null)
                LiveEventBus.get("PUSHGO", Intent::class.java).post(intent)
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    /**
     * The observers were bound to the fragment lifecycle rather than the view lifecycle, so they
     * are removed here to stop a later emission from navigating after the view is gone. The
     * page-tracking end pairs with the start in `onFragmentFirstVisible`.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.userInfoLiveData.removeObservers(this)
        activityViewModel.navTabs.removeObservers(this)
        PageTracker.pageEnd("startup_home_page")
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
        PageTracker.pageStart("startup_home_page")
    }


    /**
     * 动态添加快捷方式
     */
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun realAddShortCut(sourceData: List<ShortCutEntity>, shortcutManager: ShortcutManager,context: Context) {
        // For example, with 6 entities and a limit of 4 per activity, the 4 with the highest
        // `sort` are used and `createCount` starts at 4.
        val size = minOf(sourceData.size, shortcutManager.maxShortcutCountPerActivity)
        var createCount = size
        val dynamicShortCuts = ArrayList<ShortcutInfo>()
        try {
            sourceData.sortedByDescending { it.sort }.take(size).forEach { it ->
                Glide.with(context)
                    .asBitmap()
                    .load(it.icon_url)
                    .listener(object : RequestListener<Bitmap> {
                        // A failed icon still counts down, so the shortcuts that did load are
                        // published once the last request finishes. Returning false lets Glide
                        // notify the target as usual.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            LogUtils.tag("shortcutManager").i("Glide onLoadFailed msg=${e?.message} ")
                            createCount--
                            if (createCount == 0 && !dynamicShortCuts.isEmpty()) {
                                shortcutManager.setDynamicShortcuts(dynamicShortCuts)
                            }
                            return false
                        }

                        override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                            LogUtils.tag("shortcutManager").i("onResourceReady")
                            return false
                        }
                    })

                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                            // The shortcut id is "shortcut" plus the entity id. The intent opens
                            // `MainActivity` carrying the entity id and `target_url` under "push".
                            createCount--
                            val builder = ShortcutInfo.Builder(context, "shortcut" + it.id)
                                .setLongLabel(it.text)
                                .setShortLabel(it.text)
                                .setIcon(Icon.createWithBitmap(resource))
                            val intent = Intent(context, MainActivity::class.java)
                            intent.action = Intent.ACTION_VIEW
                            intent.putExtra("shortcutId", it.id)
                            intent.putExtra("push", it.target_url)
                            val shortcut = builder.setIntent(intent).build()
                            LogUtils.tag("shortcutManager").i(" 设置 shortCut createCount = $createCount")
                            dynamicShortCuts.add(shortcut)
                            // set all shortcuts once every icon request has finished
                            if (createCount == 0)
                                shortcutManager.setDynamicShortcuts(dynamicShortCuts)
                        }
                    })
            }
        } catch (e: Throwable) {
            // Only exceptions thrown while the requests are being started are logged here.
            LogUtils.tag("shortcutManager").i("err=${e.javaClass.simpleName}--msg=${e.message}")
        }
    }
}
