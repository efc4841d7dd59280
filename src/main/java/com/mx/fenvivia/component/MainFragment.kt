/*
 * Runs the app's bottom-navigation shell. Nav-tab data from MainViewModel is turned into tab
 * fragments, and one tab at a time is shown in the main_pager container when a menu item is
 * selected. Push and shortcut intents, and pending notification URLs, are routed either to a tab
 * or through KueRouter. The first launch is held behind a user-agreement dialog queued in the
 * "main" dialog pool. mFragments, menuIds and lastIndex are filled by the nav-tab observer and
 * then read by setFragmentPosition, switchFragment and getBottomNavigationFragment. QIDIsChanged
 * is set by an event observer and consumed when the first tab is selected.
 */
package com.mx.fenvivia.component

import app.reminder.ActionTracker
import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.forEachIndexed
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.MyApplication
import app.SysNotifyReceiver
import citysearch.CitySearchUtil
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.location.gps.util.GpsUtils
import com.mx.fenvivia.R
import com.mx.fenvivia.viewmodule.MainViewModel
import com.tencent.bugly.beta.Beta
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.ImmersiveModeUtil
import com.zm.common.Kue
import com.zm.common.TabFragment
import com.zm.common.router.KueRouter
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.common.util.LogUtils
import com.zm.common.util.ZMThreadUtils
import com.zm.lib.skinmanager.SkinManager
import com.zm.lib.skinmanager.skinitem.Skinnable
import com.zm.module.walk.component.UserAgreementDialog
import component.BackDialog
import configs.APP_MAIN
import configs.Constants
import configs.H5
import configs.getSp
import configs.pushJumpRouterByUrl
import datareport.ReportUtils
import helpers.DataReportHelper
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.android.synthetic.main.fragment_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pagestat.PageTracker
import repository.SysNotifyRepository
import service.ITaskFragment
import service.OnBottomNavigationSelected
import utils.NormalAdDialogUtils
import utils.RingUtils

@Route(path = "/app/index")
class MainFragment : BaseFragment() {
    /**
     * Position in mFragments of the tab now shown. It is -1 until the first selection, which makes
     * setFragmentPosition skip hiding a previous tab and makes onHiddenChanged skip forwarding.
     */
    private var lastIndex = -1
    /**
     * Tab fragments in menu-slot order: entry i belongs to menu item menuIndexs[i] and to the path
     * stored in menuIds[i].
     */
    private var mFragments: MutableList<Fragment> = java.util.ArrayList()
    /**
     * Maps a slot position to its tab path without the query string. Keys are inserted as 0, 1, 2
     * in order, which the counting loops in switchFragment and getBottomNavigationFragment depend
     * on.
     */
    private var menuIds: MutableMap<Int, String> = mutableMapOf()
    /**
     * Every tab path that yields a fragment must have an entry here, because the nav-tab observer
     * reads it with getValue, which throws for a missing key.
     */
    private val menuIcons: MutableMap<String, Int> = mutableMapOf(
            "/module_walk/index" to R.drawable.skin_code_10000_src,
            "/module_news/index" to R.drawable.skin_code_10001_src,
            "/module_task/index" to R.drawable.skin_code_10002_src,
            "/module_task/page" to R.drawable.skin_code_10003_src,
            "/module_task/active" to R.drawable.skin_code_10004_src,
            "/module_mine/index" to R.drawable.skin_code_10005_src
    )
    /**
     * Five menu item ids fix the number of slots; mFragments.size picks the next free one when a
     * tab is added.
     */
    private val menuIndexs = listOf(R.id.navigation_0, R.id.navigation_1, R.id.navigation_2, R.id.navigation_3, R.id.navigation_4)
    var index = 0

    lateinit var mainSkinnable: Skinnable

    /**
     * Scoped to the host activity, so other fragments of that activity share it. The first access
     * must happen while the fragment is attached, because of activity!!.
     */
    private val viewModel: MainViewModel by lazy { ViewModelProviders.of(activity!!).get(MainViewModel::class.java) }

    val TAG = "MainFragment"
    var name = ""

    private var cityId = ""
    private var userAgreementDialog = UserAgreementDialog.newInstance()


    /**
     * The selected item is matched by id against the menu, and its position becomes the tab
     * position. Reselecting the first tab after a QID change posts one event so that tab can
     * reload; consumerQIDIsChanged clears the flag, so each change is posted once.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        RingUtils.startBtnRing()

        val menuView = bottom_navigation.menu

        menuView.forEachIndexed { index, menuItem ->
            if (item.itemId == menuItem.itemId) {
                setFragmentPosition(index)
                if (item.itemId == R.id.navigation_0 && consumerQIDIsChanged()) {
                    LiveEventBus.get("key_myapplication_qid_change_only_walkfragment", Boolean::class.java).post(true)
                }
            }
        }
        // Returning true lets the navigation view mark the item as selected.
        true
    }

    private fun setDataAndRefresh(nameStr: String, cityIdStr: String) {
        name = nameStr
        cityId = cityIdStr
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }

    /**
     * Double press to exit: a second press within 5000 ms calls super and opens the home screen,
     * which sends the app to the background. Otherwise a toast is shown and the time is stored.
     * Example: a press at t=0 shows the toast, a press at t=3000 exits, and a press at t=6000
     * after the first one shows the toast again.
     */
    override fun onBackPressed(): Boolean {
        //返回上一个fragment 否则退出程序

        ActionTracker.recordAction("user_action", listOf("mysterious_box", "back", "null", "null"))
        // lastBackPressed starts at 0, so the very first press always takes the toast branch.
        if (System.currentTimeMillis() - lastBackPressed < 5000) {
            super.onBackPressed();
            val intent = Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)

        } else {
            Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).apply {
                setGravity(Gravity.BOTTOM, 0, 300)
                show()
            }

            lastBackPressed = System.currentTimeMillis()
        }

        // Always true, so the host never handles the back press itself.
        return true
    }

    /**
     * 当前时间是否已超过记录的返回弹窗时间
     */
    private val isShowDialog: Boolean
        get() {
            val count = getSp(Kue.kue).getLong("onBackPress_" + Constants.UID, 0)
            val curTime = System.currentTimeMillis()
            return curTime > count
        }

    /**
     * Handles the launch intent: a shortcut id is recorded, and a "push" URL is routed through the
     * "/main/service" navigation service. After one second a sticky observer on "login" is
     * registered. The PUSHGO observer handles intents that arrive later the same way.
     */
    fun pushGO() {
        GlobalScope.launch(Dispatchers.Main) {
            val shortcutId = activity?.intent?.getIntExtra("shortcutId", -1)
            if (shortcutId != -1) {
                ActionTracker.recordAction("user_action", listOf("shortcut", "shortcut_click", "null", "null", shortcutId.toString()))

            }

            val newPush = activity?.intent?.getStringExtra("push")
            LogUtils.tag("KueRouter").d("main PUSHGO = $newPush")
            if (!newPush.isNullOrEmpty()) {
                //通知过来的时候，如果当前是别的片段，直接切换到这片段
                if (KueRouter.currentFragment != this@MainFragment) {
                    router.forward(APP_MAIN)
                }

                val navigationService = KueRouter.service("/main/service") as? OnBottomNavigationSelected


                if (navigationService != null) {
                    pushJumpRouterByUrl(navigationService, newPush)
                }
                // Removing the extra and resetting the Constants intent fields stops the same push
                // from being handled again.
                activity?.intent?.removeExtra("push")
                Constants.intentKey = "none"
                Constants.intentValue = ""
            }

            // The login observer is registered only after this one-second pause.
            delay(1000)
            //登录标记为 true 时跳转到登录界面
            LiveEventBus.get("login", Boolean::class.java).observeSticky(this@MainFragment, Observer<Boolean> { t ->
                if (t == true) {
                    // Posting false resets the sticky value, so observing again later does not
                    // reopen login.
                    LiveEventBus.get("login", Boolean::class.java).post(false)
                    KueRouter.push("/module_mine/index/login")
                }
            })
        }
        // Being sticky, this observer also receives an Intent posted before it was registered.
        // Unlike the launch path, it does not forward to APP_MAIN first.
        LiveEventBus.get("PUSHGO", Intent::class.java).observeSticky(this, Observer {
            val shortcutId = it.getIntExtra("shortcutId", -1)
            if (shortcutId != -1) {
                ActionTracker.recordAction("user_action", listOf("shortcut", "shortcut_click", "null", "null", shortcutId.toString()))

            }
            val newPush = it.getStringExtra("push")
            LogUtils.tag("startTrack").d("MainFragment observeSticky SP.PUSHGO = $newPush")
            if (!newPush.isNullOrEmpty()) {
                val navigationService = KueRouter.service("/main/service") as? OnBottomNavigationSelected
                if (navigationService != null) {
                    pushJumpRouterByUrl(navigationService, newPush)
                }

                activity?.intent?.removeExtra("push")
                Constants.intentKey = "none"
                Constants.intentValue = ""
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Status-bar setup is posted to the main dispatcher and runs after onCreate returns.
        // activity?.let skips it if the fragment is detached by then.
        GlobalScope.launch(Dispatchers.Main) {
            activity?.let {
                ImmersiveModeUtil.quitFullScreen(it)
                ImmersiveModeUtil.setStatusBarTransparent(it)
                ImmersiveModeUtil.setStatusBarDarkMode(it, true)
            }
        }

        // Called from onCreate, so both observers are bound to this fragment's lifecycle from the
        // start.
        pushGO()
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The "main" pool holds the dialogs this fragment queued and is destroyed together with
        // it.
        DialogPoolManager.destroy("main")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // mainSkinnable is lateinit; the isInitialized check avoids an
        // UninitializedPropertyAccessException when it was never assigned.
        if (this::mainSkinnable.isInitialized)
            SkinManager.getInstance().unregister(mainSkinnable)
    }

    /**
     * Stays null until a GpsUtils is assigned; while it is null, startLocation's safe call does
     * nothing.
     */
    private var gpsUtils: GpsUtils? = null

    private val REQUEST_CODE_LOCATION = 200

    private class UserAgreementShownCallback(private val fragment: MainFragment) : Function0<Unit> {
        override fun invoke() {
            LogUtils.tag("MainFragment").i("dialog sort : 用户协议弹窗已展示，请求广告权限，定位权限")
            fragment.checkAndRequestPermission()
        }

    }

    /**
     * Set to true by the "key_myapplication_qid_change" observer and read-and-cleared by
     * consumerQIDIsChanged.
     */
    private  var QIDIsChanged: AtomicBoolean = AtomicBoolean(false)

    private val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE)

    var mPermissionList: MutableList<String> = mutableListOf<String>()
    private val mRequestCode: Int = 200

    /**
     * 请求运行时权限
     */
    private fun checkAndRequestPermission() {

        mPermissionList.clear()//清空没有通过的权限
        //逐个判断是否还有未通过的权限
        permissions.forEach {
            val activity = activity
            if (activity != null && ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.tag("Tag265").d("checkSelfPermission permission=$it")
                mPermissionList.add(it)
            }
        }
        if (mPermissionList.isNotEmpty()) {//有权限没有通过，需要申请
            requestPermissions(mPermissionList.toTypedArray(), mRequestCode)
            LogUtils.tag("Tag265").d("requestPermissions permissions=$mPermissionList")
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun consumerQIDIsChanged():Boolean{
        // getAndSet returns the previous value and stores false, so true is returned at most once
        // for each set.
        return QIDIsChanged.getAndSet(false)
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        LogUtils.tag("MainFragment").i("onFragmentFirstVisible")

        Beta.checkUpgrade(false, false)
        LiveEventBus.get("key_myapplication_qid_change", Boolean::class.java).observeSticky(this, Observer {
            LogUtils.tag("qidChange").i("MainFragment qid changed  OperateManager.loadConfig()")
            QIDIsChanged.set(true)
        })
        // This flag decides whether the user-agreement dialog still has to be queued.
        if (getSp(Kue.kue).getBoolean("isShowedUserAgreement", false)) {
            //已经展示过用户协议
            showAD()
            LogUtils.tag("MainFragment").i("dialog sort : 用户协议已展示过，请求广告权限，定位权限，设置壁纸")
        } else {
            LogUtils.tag("MainFragment").i("dialog sort : 用户协议未展示过")
            //未展示过用户协议
            showUserAgreementDialog()
        }

        // For VIP users, the activation, online and day-alive reports run on a background thread
        // 3000 ms later.
        if (MyApplication.isVip) {

            ZMThreadUtils.runDelayInSubThread(3000) {


                LogUtils.tag("report online").d("MainFragment 冷启动 onLine 上报 ")
                // 激活数
                DataReportHelper.report("", mapOf("campaign_id" to "app_active"))
                // 上传活跃tasklog
                ActionTracker.recordCategory("online", emptyList(), "View:MainFragment")
                // 上报 online 日志
                ReportUtils.reportOnline()
                MyApplication.scheduleDayAlive()
            }
        }


        activity?.let {
            // Paints the window background of BaseActivity.activity using a colour resolved from
            // this fragment's activity.
            val appbar = BaseActivity.activity
            appbar.window.decorView.background = ColorDrawable(ContextCompat.getColor(it, R.color.light_white))

            ImmersiveModeUtil.quitFullScreen(it)
            ImmersiveModeUtil.setStatusBarTransparent(it)
            ImmersiveModeUtil.setStatusBarDarkMode(it, true)
        }

        // A path may carry a query string. For "/module_task/page?a=1", the query supplies the
        // fragment's parameters and "/module_task/page" becomes the tab key. Entries whose
        // fragment cannot be created are skipped; the next tab takes their slot.
        viewModel.navTabData().observe(this, Observer { list ->
            //设置底部menu
            val menuView = bottom_navigation.menu


            // Slots are taken by mFragments.size, not by list index. Example: in a list of three
            // where the second fragment cannot be created, entries one and three fill slots 0 and
            // 1, and menuIds becomes {0: first path, 1: third path}.
            list?.forEachIndexed { index, navTabEntity ->
                val param = router.getMapByUri(navTabEntity.path)
                val url = navTabEntity.path.split("?")[0]
                val fragment = router.getFragment(url, param)
                fragment?.let {
                    menuIds[mFragments.size] = url
                    val menuItem = menuView.findItem(menuIndexs[mFragments.size])
                    menuItem.title = navTabEntity.name
                    menuItem.setIcon(menuIcons.getValue(url))
                    menuItem.isVisible = true

                    mFragments.add(it)
                }
            }

            // The listener is attached after the items are filled. Setting selectedItemId to the
            // first slot then fires it, which shows tab 0 through setFragmentPosition.
            bottom_navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)
            bottom_navigation.selectedItemId = menuIndexs[0]

        })
        // A null tint list lets each icon keep its own drawable colours.
        bottom_navigation.itemIconTintList = null
        // The checked state maps to #333333 and the empty state set to #999999. Order matters:
        // ColorStateList uses the first matching set, and the empty set matches every state.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf())
        val colors = intArrayOf(
                Color.parseColor("#333333"
                ), Color.parseColor("#999999")
        )

        val myList = ColorStateList(states, colors)
        bottom_navigation.itemTextColor = myList

        // Loading starts only after the observer above is registered.
        viewModel.loadNavTabs()
        viewModel.shareConfigData().observe(this, Observer {
            val switchType = it.switch
            val sp = getSp(Kue.kue).edit()
            // SHARE_TYPE is always saved; SHARE_DOMIN is written only when the switch is 2.
            sp.putInt("SHARE_TYPE", switchType)
            if (switchType == 2) {
                sp.putString("SHARE_DOMIN", it.data.domain)
            }
            sp.apply()
        })

        viewModel.loadShareConfig()
    }

    private fun showAD() {

    }

    private fun showUserAgreementDialog() {

        // For this flavor, the dialog is not queued again once the agreement has been shown.
        if (Constants.FLAVOR_IS_KING && getSp(Kue.kue).getBoolean("isShowedUserAgreement", false)) return
        try {
            // If the same dialog instance is already added, it is dismissed so it can be queued
            // again.
            if (userAgreementDialog.isAdded) {
                userAgreementDialog.dismissAllowingStateLoss()
            }

            userAgreementDialog.setUserAgreementCallback {
                // The dialog is hidden, not dismissed, before the agreement page opens, so it
                // stays in place for the return.
                userAgreementDialog.dialog?.hide()
                router.push("/module_mine/index/secrets_hw", mapOf("url" to H5.HW_USER_AGREEMENT))
            }
            userAgreementDialog.setPrivacyPolicyCallback {
                userAgreementDialog.dialog?.hide()
                router.push("/module_mine/index/secrets_hw", mapOf("url" to H5.HW_PRIVACE_POLICY))
            }
            userAgreementDialog.setDismissCallback {
                showAD()
                LogUtils.tag("MainFragment").i("dialog sort : 用户协议弹窗消失，设置壁纸")
            }
            val fragmentManager = fragmentManager
            fragmentManager?.let {
                // The dialog is wrapped with the tag "shoesAddition" and put into the "main" pool,
                // which decides when it is shown.
                val priorityDialog = DialogPool.PriorityDialog(userAgreementDialog, "shoesAddition", it)
                priorityDialog.setDialogShowCallback {
                    LogUtils.tag("MainFragment").i("dialog sort : 用户协议弹窗已展示，请求广告权限，定位权限")
                }
                DialogPoolManager.create("main")
                        .put(priorityDialog)
            }
        } catch (e: Throwable) {
            // Any failure is only logged; the dialog is then not queued.
            LogUtils.tag("MainFragment").d(" 用户权限展示 err=${e.javaClass.simpleName} msg=${e.message}")
        }

    }

    private var lastBackPressed = 0L
    private var locationAble: Boolean = false
    private var locationTime: Long = 0

    private fun preLoadFragment(index: Int) {
        val ft = childFragmentManager.beginTransaction()

        val fragment = mFragments[index]
        if (fragment.isAdded.not()) {
            childFragmentManager.beginTransaction().remove(fragment).commit()
            ft.add(R.id.main_pager, fragment)
        }

        ft.commitAllowingStateLoss()
    }

    /**
     * Shows the tab at position. All other added tabs are hidden, the target is added to
     * main_pager on first use and shown, and page-tracking events fire. Example: moving from 0 to
     * 2 hides tab 0, adds tab 2 if needed, shows it, and sets lastIndex to 2.
     */
    private fun setFragmentPosition(position: Int) {
        try {
            // Reselecting the current tab returns here, so it is neither shown again nor
            // refreshed.
            if (lastIndex == position) return
            val ft = childFragmentManager.beginTransaction()
            val fragment = mFragments[position]

            val lastFragment: Fragment? = if (lastIndex >= 0) mFragments[lastIndex] else null

            val fm = mutableListOf<Fragment>()
            for (mFragment in mFragments) {
                if (mFragment != fragment && mFragment.isAdded) {
                    fm.add(mFragment)
                }
            }
            fm.forEach { fragment ->
                ft.hide(fragment)
            }

            lastIndex = position
            if (lastFragment != null) ft.hide(lastFragment)
            (lastFragment as? TabFragment)?.apply {
                PageTracker.pageHidden(this.getPageName())
            }
            if (!fragment.isAdded) {
                // A separate transaction removes the fragment first, and then ft adds it to
                // main_pager.
                childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                ft.add(R.id.main_pager, fragment)
            }
            ft.show(fragment)
            // commitAllowingStateLoss lets the switch go through even after state has been saved,
            // instead of throwing.
            ft.commitAllowingStateLoss()

            (fragment as? TabFragment)?.apply {
                PageTracker.pageShown(this.getPageName())
            }

            // Task tabs are refreshed on every switch to them. The cast is unchecked, so fragments
            // on those paths must implement ITaskFragment.
            menuIds[position]?.apply {
                if (startsWith("/module_task/index") || startsWith("/module_task/active")) {
                    (fragment as ITaskFragment).refresh()
                }
            }

        } catch (e: IndexOutOfBoundsException) {
            // An out-of-range position is only logged. lastIndex is unchanged, because
            // mFragments[position] throws before it is assigned.
            Log.e(TAG, "$e")
        }

    }

    @Throws(IOException::class)
    private fun getCityCode(fullCityName: String, uiCityName: String): Map<String, String> {
        return if (CitySearchUtil.getInstance().searchCity(uiCityName).size > 0) {
            CitySearchUtil.getInstance().searchCity(uiCityName)[0] as Map<String, String>
        } else if (CitySearchUtil.getInstance().searchCity(uiCityName.substring(0, uiCityName.length - 1)).size > 0) {
            CitySearchUtil.getInstance().searchCity(uiCityName.substring(0, uiCityName.length - 1))[0] as Map<String, String>
        } else if (CitySearchUtil.getInstance().searchCity(fullCityName).size > 0) {
            CitySearchUtil.getInstance().searchCity(fullCityName)[0] as Map<String, String>
        } else if (CitySearchUtil.getInstance().searchCity(fullCityName.substring(0, fullCityName.length - 1)).size > 0) {
            CitySearchUtil.getInstance().searchCity(fullCityName.substring(0, fullCityName.length - 1))[0] as Map<String, String>
        } else {
            HashMap()
        }
    }


    /**
     * Records foreground events with the current time; onStop sends the matching background
     * events.
     */
    override fun onStart() {
        super.onStart()
        DataReportHelper.apply {
            track("device", "app_foreground")
            track("read", "use_time_3m", "app_foreground", System.currentTimeMillis().toString())
            track("read", "use_time_once", "app_foreground", System.currentTimeMillis().toString())
        }
    }

    override fun onStop() {
        super.onStop()
        DataReportHelper.apply {
            track("read", "use_time_3m", "use_time_3m", System.currentTimeMillis().toString())
            track("read", "use_time_once", "app_background", System.currentTimeMillis().toString())
            track("device", "app_background")
        }
    }

    override fun onVisible() {
        super.onVisible()
        PageTracker.pageShown("main_page")
    }

    /**
     * Checks for a pending notification URL, re-reports the current tab's page view and may start
     * locating.
     */
    override fun onResume() {
        super.onResume()

        delayRouterPush()

        // The first resume is skipped here; the initial tab's page-shown event comes from
        // setFragmentPosition.
        if (!isFirstResume) {
            (mFragments.getOrNull(lastIndex) as? TabFragment)?.apply {
                PageTracker.pageShown(this.getPageName())
            }
        }
        isFirstResume = false
        startLocation()

    }

    /**
     * 只记录第一次调用 onResume
     */
    private var isFirstResume = true

    /**
     * Waits one second off the main thread, then on the main thread reads SysNotifyReceiver's
     * pending URL, strips the coin parameters, routes to it and may show a reward dialog.
     */
    private fun delayRouterPush() {
        GlobalScope.launch {
            delay(1000)

            GlobalScope.launch(Dispatchers.Main) {
                var newPush = SysNotifyReceiver.getPendingUrl()
                var coin = 0
                var adType = 0
                var notifyId = 0
                var notifyShowId = 0
                if (!newPush.isNullOrEmpty()) {
                    val uri = Uri.parse(newPush)
                    val coinStr = uri.getQueryParameter("coin_int")
                    val adTypeStr = uri.getQueryParameter("adtype_int")
                    val notifyIdParameter = uri.getQueryParameter("notify_id_int")
                    val notifyShowIdParameter = uri.getQueryParameter("notify_show_id_int")
                    // For example,
                    // "x/module_task/index?coin_int=50&adtype_int=1&notify_id_int=3&notify_show_id_int=4"
                    // becomes "x/module_task/index", with coin=50 and adtype=1. The -1 also drops
                    // the separator before coin_int.
                    if (coinStr != null && adTypeStr != null) {
                        coin = coinStr.toIntOrNull() ?: 0
                        adType = adTypeStr.toIntOrNull() ?: 0
                        notifyId = notifyIdParameter?.toIntOrNull() ?: 0
                        notifyShowId = notifyShowIdParameter?.toIntOrNull() ?: 0
                        // 去掉 coin_int 前的分隔符及其后的参数
                        val endIndex = newPush.indexOf("coin_int")
                        newPush = newPush.substring(0, endIndex-1)
                    }

                    try {
                        // Paths ending in "/index" are taken as tabs and switched through the
                        // navigation service; any other path is pushed as a URI.
                        if (newPush.endsWith("/index")) {
                            //如果跳转的是底部导航中的一个 那么直接切换一下
                            val navigationService = KueRouter.service("/main/service") as? OnBottomNavigationSelected
                            navigationService?.switchFragment(newPush)
                        } else {
                            KueRouter.pushUri(newPush)
                        }
                        // adType 1 maps to choice 0, 2 to 1 and 3 to -1; any other value keeps 0.
                        // Choices 0 and 1 show a coin dialog, and -1 shows a video ad. Afterwards
                        // SysNotifyRepository is told the notification ids, and a positive
                        // returned amount opens one more coin dialog.
                        if(coin>0&&adType>0){
                            var adChoose = 0
                            when(adType){
                                1->adChoose = 0
                                2->adChoose = 1
                                3->adChoose = -1
                           }
                            when(adChoose){
                                0,1-> {
                                    NormalAdDialogUtils.showCoinDialog(this@MainFragment,coin,adChoose,"","金币翻倍","in_notice_video","in_notice_dialog"){
                                        SysNotifyRepository.notify(notifyId,notifyShowId) {
                                            if (it != null) {
                                                if (it > 0) {//有金额展示并领取按钮
                                                    NormalAdDialogUtils.showCoinDialog(this@MainFragment,it,dialogAdId = "in_notice_dialog")
                                                }
                                            }
                                        }
                                    }
                                }
                                -1->{
                                    val layout = main_pager
                                    NormalAdDialogUtils.showVideoAd(this@MainFragment,layout, "in_notice_video"){
                                        SysNotifyRepository.notify(notifyId,notifyShowId,0) {
                                            if (it != null) {
                                                if (it > 0) {//有金额展示并领取按钮
                                                    NormalAdDialogUtils.showCoinDialog(this@MainFragment,it,dialogAdId = "in_notice_dialog")
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    } catch (e: Exception) {
                        // The pending URL is cleared on failure as well as on success, so it is
                        // not replayed on the next resume.
                        SysNotifyReceiver.setPendingUrl("")
                    }
                    SysNotifyReceiver.setPendingUrl("")
                }
            }
        }
    }


    /**
     * 启动定位
     */
    private fun startLocation() {
        // Skips locating when a location was taken less than 30 minutes (1,800,000 ms) ago.
        if (locationAble && (System.currentTimeMillis() - locationTime) < 30 * 60 * 1000) return
        gpsUtils?.startLocating()
    }

    private fun initLocationSetting(startAfterInit: Boolean) {
        gpsUtils = GpsUtils(activity)

        val s = GpsUtils.getCityName()
        val location = GpsUtils.getLocation()

        Constants.CITY_NAME = if (s.isNullOrEmpty()) "北京市" else s

        getSp(Kue.kue)
                .edit()
                .putString("location_info", "101010100#${Constants.CITY_NAME}")
                .apply()

        if (location != null) {
            Constants.LOCATION_LONLAT = location.longitude.toString() + "," + location.latitude.toString()
        }
        WidgetProvider.updateCity(activity!!, forceUpdate = true)

        locationAble = true
        locationTime = System.currentTimeMillis()

        gpsUtils?.stopLocating()
    }

    override fun onHidden() {
        super.onHidden()
        PageTracker.pageHidden("main_page")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Passes this fragment's own hide and show to the current tab. The guard skips -1 and any
        // index past the list.
        if (mFragments.size > lastIndex && lastIndex != -1) {
            mFragments[lastIndex].onHiddenChanged(hidden)
        }
    }

    /**
     * Reports the current tab and the main page as hidden; onResume reports the tab again.
     */
    override fun onPause() {
        super.onPause()
        (mFragments.getOrNull(lastIndex) as? TabFragment)?.apply {
            PageTracker.pageHidden(this.getPageName())
        }
        PageTracker.pageHidden("main_page")
    }

    /**
     * 展示返回弹窗
     */
    private fun showDialog() {
        val fragmentManager: FragmentManager? = childFragmentManager
        if (fragmentManager != null) {

            val backDialog = BackDialog.create()
            backDialog.isCancelable = false

            val priorityDialog = DialogPool.PriorityDialog(backDialog, "back", fragmentManager, 1)
            DialogPoolManager.create("main")
                    .put(priorityDialog)
        }
    }


    private fun setWallPaper() {
    }

    /**
     * Looks up a tab by its exact query-free path. On a match it forwards to the main page if
     * needed and selects the item, and the listener then switches tabs. With no match, the first
     * tab is returned without switching, and an empty list gives null.
     */
    internal fun switchFragment(path: String): Fragment? {
        if (mFragments.isEmpty()) return null

        var tmpFragment = mFragments.get(0)

        var i = 0
        for (item in menuIds) {
            if (item.value != path) {
                i++
                continue
            }
            if (KueRouter.currentFragment != this@MainFragment) {
                KueRouter.forward(APP_MAIN)
            }
            // Setting selectedItemId fires mOnNavigationItemSelectedListener, which calls
            // setFragmentPosition. The safe call skips this when the view is gone.
            bottom_navigation?.selectedItemId = menuIndexs[i]
            tmpFragment = mFragments[i]
            break
        }

        return tmpFragment
    }

    /**
     * Same lookup as switchFragment without changing the selection. It returns the matching tab
     * or, when none matches, the first tab.
     */
    internal fun getBottomNavigationFragment(path: String): Fragment? {
        if (mFragments.isEmpty()) return null

        var tmpFragment = mFragments.get(0)

        var i = 0
        for (item in menuIds) {
            if (item.value == path) {
                tmpFragment = mFragments[i]
                break
            }
            i++
        }

        return tmpFragment
    }
}
