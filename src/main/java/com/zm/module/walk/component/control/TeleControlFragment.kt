/*
 * Drives an infrared remote-control tab for three device types (TV "电视", air conditioner "空调" and
 * fan "风扇"), turning taps on grid tiles and fixed buttons into named function keys that are
 * resolved to an infrared pattern and transmitted. The current-device LiveData in
 * InfraredDeviceHelper chooses which cached grid adapter and which control panel are shown, and
 * the click handlers read mCurrentDeviceType, mAirModelIsHot and mAirTemperature. mHelper is
 * created in onAttach before onCreate asks it about infrared support, while view setup, observers
 * and the ad banner wait until the tab is first visible. A VIP flag received over the event bus is
 * kept in the application and in shared preferences, and it hides the ad banner.
 */
package com.zm.module.walk.component.control

import android.content.Context
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import app.MyApplication
import app.tracking.EventTracker

import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.fenvivia.module.mine.viewmodel.UserInfoViewModel
import com.zm.common.BaseActivity
import com.zm.common.Kue
import com.zm.common.TabFragment
import com.zm.common.util.DialogPoolManager
import com.zm.common.util.LogUtils
import com.zm.common.util.WidgetProviderUtils
import com.zm.module.walk.R
import com.zm.module.walk.adapter.TeleControlAdapter
import com.zm.module.walk.core.InfraredDeviceHelper
import com.zm.module.walk.data.DeviceType
import com.zm.module.walk.data.InfraredDeviceInfo
import com.zm.module.walk.viewmodeule.WalkViewModel
import com.zm.module.walk.worker.SysNotifyWorkerManager

import configs.Constants
import configs.getSp

import control.feature.ControlFeatures

import kotlinx.android.synthetic.main.fragment_tele_control.*

import util.ClickThrottle

/**
 * Registered under this router path so the tab host can look the fragment up by path.
 */
@Route(path = "/module_walk/index")
class TeleControlFragment: TabFragment() {
    private lateinit var mViewModel: WalkViewModel
    /**
     * Assigned in onAttach; any use before attach throws UninitializedPropertyAccessException.
     */
    private lateinit var mHelper: InfraredDeviceHelper.Device
    private var isSupportInfrared: Boolean = true // 手机是否支持红外发射
    /**
     * Its length marks where the coloured part of the title starts in updateTitle.
     */
    private val mTitle = "当前遥控设备 | "
    /**
     * Matches no real type, so the first updateDevice call always builds a panel.
     */
    private var mCurrentDeviceType:String = "NONE"
    /**
     * The three adapters are created lazily on the first switch to their type and are reused
     * afterwards.
     */
    private var mAdapterTV: TeleControlAdapter? = null
    private var mAdapterAir: TeleControlAdapter? = null
    private var mAdapterFan: TeleControlAdapter? = null
    /**
     * Chooses the hot or ice prefix for the wind and temperature keys; only the cold and hot tiles
     * change it.
     */
    private var mAirModelIsHot: Boolean = false // true: 制热  false: 制冷
    /**
     * Starts at 23 and is kept within 16..30 by the plus and minus buttons.
     */
    private var mAirTemperature = 23

    /**
     * Tracking runs after handling, so it also fires when the tap only opened the setting or
     * device-add page.
     */
    private val onItemClickListener = fun(helper: TeleControlAdapter.TeleControlVH, item: ControlFeatures) {
        handleItemClick(helper, item)
        EventTracker.trackWithVarargsExtra("fp_gn", DeviceType.getReportType(mCurrentDeviceType))
    }

    private fun handleItemClick(helper: TeleControlAdapter.TeleControlVH, item: ControlFeatures) {
        // The fan has its setting entry as a grid tile, because updateDevice hides include_setting
        // for the fan.
        if (mCurrentDeviceType == "风扇" && item.titleRes == R.string.fun_setting) {
            gotoSetting()
            return
        }

        if (InfraredDeviceHelper.isAddedDevice()) {
            ClickThrottle.throttle.check(200)
            // Runs before dispatch, so dispatchItemClick sees the item as togglePower leaves it;
            // the air-conditioner power key depends on item.checked.
            helper.togglePower(item)
            dispatchItemClick(item)
        } else {
            router.push("/control/device_add")
        }
    }

    /**
     * Maps the pair (device type, tile title resource) to a function key name. For example, after
     * the hot tile the wind-speed tile gives "hottype_wind_auto". Any other pair leaves keyStr
     * null.
     */
    private fun dispatchItemClick(item: ControlFeatures) {
        var keyStr:String? = null
        when (mCurrentDeviceType) {
            "电视" -> {
                when (item.titleRes) {
                    R.string.fun_power -> keyStr = "power"
                    R.string.fun_signal -> keyStr = "信号源"
                    R.string.fun_home -> keyStr = "homepage"
                    R.string.fun_mute -> keyStr = "静音"
                    R.string.fun_menu -> keyStr = "menu"
                    R.string.fun_back -> keyStr = "back"
                    else -> {
                    }
                }
            }
            "空调" -> {
                when (item.titleRes) {
                    R.string.fun_power -> keyStr = if (item.checked) "open" else "off"
                    R.string.fun_cold -> {
                        // The mode changes before the key is sent, so later wind and temperature
                        // keys use the matching prefix.
                        mAirModelIsHot = false
                        keyStr = "modelType1"
                    }
                    R.string.fun_hot -> {
                        mAirModelIsHot = true
                        keyStr = "modelType2"
                    }
                    R.string.fun_wet -> keyStr = "modelType5"
                    R.string.fun_wind_speed -> keyStr = if (mAirModelIsHot) "hottype_wind_auto" else "icetype_wind_auto"
                    R.string.fun_wind_dir -> keyStr = if (mAirModelIsHot) "hottype_wind_swing" else "icetype_wind_swing"
                    else -> {
                    }
                }

            }
            "风扇" -> {
                when (item.titleRes) {
                    R.string.fun_sharking -> keyStr = "摇头"
                    else -> {
                    }
                }
            }
        }

        // Covers every tile with no mapping, e.g. any fan tile except shaking.
        if (keyStr.isNullOrEmpty()) {
            toast("未找到此功能")
        } else {
            sendSignal(keyStr) // 发送红外信号
        }
    }

    private fun gotoSetting() {
        // A null value means no current device, which leads to the add page; otherwise the info
        // object is passed as the "device" parameter.
        val value = InfraredDeviceHelper.mCurrentDeviceInfo.value

        if (value == null) {
            router.push("/control/device_add")
        } else {
            router.push("/control/setting", mapOf("device" to value))
        }
    }

    private fun sendSignal(function: String) {
        // context!! throws if the fragment is detached. A null pair sends nothing and gives no
        // message. The pair's second element is passed as transmit's first argument.
        InfraredDeviceHelper.getModePairByFunction(context!!, function)?.let {
            mHelper.transmit(it.second, it.first)
        }
    }

    /**
     * Applies the same device-added gate as handleItemClick to a plain view click.
     */
    private fun View.ifAddedDeviceClickListener(listener: (View)-> Unit) {
        setOnClickListener {
            if (InfraredDeviceHelper.isAddedDevice()) {
                ClickThrottle.throttle.check(200)
                listener.invoke(it)
            } else {
                router.push("/control/device_add")
            }
        }
    }

    private fun initAirView() {
        iv_minus_air.ifAddedDeviceClickListener {
            // At 16 the value stays and only a toast appears. Example: in hot mode, plus at 23
            // gives 24 and sends "hottem24".
            if (mAirTemperature - 1 < 16) {
                toast("已经最低温度了")
                return@ifAddedDeviceClickListener
            } else {
                mAirTemperature -= 1
                tv_number_air.text = "$mAirTemperature"
                sendSignal("${if (mAirModelIsHot)"hottem" else "icetem"}$mAirTemperature")
            }
        }

        iv_plus_air.ifAddedDeviceClickListener {
            if (mAirTemperature + 1 > 30) {
                toast("已经最高温度了")
                return@ifAddedDeviceClickListener
            } else {
                mAirTemperature += 1
                tv_number_air.text = "$mAirTemperature"
                sendSignal("${if (mAirModelIsHot)"hottem" else "icetem"}$mAirTemperature")
            }
        }
    }

    /**
     * The TV pad sends fixed keys: the centre and the four arrows navigate, the left corners
     * change the channel and the right corners change the volume.
     */
    private fun initTVView() {
        iv_tv_center.ifAddedDeviceClickListener {
            sendSignal("ok")
        }

        iv_tv_left.ifAddedDeviceClickListener {
            sendSignal("navigate_left")
        }
        iv_tv_right.ifAddedDeviceClickListener {
            sendSignal("navigate_right")
        }
        iv_tv_top.ifAddedDeviceClickListener {
            sendSignal("navigate_up")
        }
        iv_tv_bottom.ifAddedDeviceClickListener {
            sendSignal("navigate_down")
        }

        iv_tv_left_top.ifAddedDeviceClickListener {
            sendSignal("channel_down")
        }
        iv_tv_left_bottom.ifAddedDeviceClickListener {
            sendSignal("channel_up")
        }
        iv_tv_right_top.ifAddedDeviceClickListener {
            sendSignal("volume_down")
        }
        iv_tv_right_bottom.ifAddedDeviceClickListener {
            sendSignal("volume_up")
        }
    }

    private fun initDesktopWidget() {
        // The request is made before the observer is attached; the observer handles whatever
        // result the view model posts.
        mViewModel.requestWidgetCheck()
        mViewModel.widgetCheckLiveData().observe(this, Observer {
            // On the very first run the flag is cleared and the widget prompt appears whatever the
            // server said. Later it appears only when is_check is "1" and no widget is on the home
            // screen yet.
            if (getSp(Kue.kue).getBoolean("first_widget_tips", true)) { // 首次设置
                getSp(Kue.kue).edit {
                    putBoolean("first_widget_tips", false)
                }
                WidgetProviderUtils.setWidgetToHome(context ?: return@Observer)
            } else {
                // A null result counts as no prompt needed.
                val needTips = it?.is_check == "1"
                if (needTips && !WidgetProviderUtils.checkHasWidgetProvider(context)) {
                    WidgetProviderUtils.setWidgetToHome(context ?: return@Observer)
                }
            }
        })
    }

    /**
     * The fan panel has only the two speed buttons; the other fan functions come from grid tiles.
     */
    private fun initFanView() {
        iv_fan_right_top.ifAddedDeviceClickListener {
            sendSignal("风速减")
        }
        iv_fan_right_bottom.ifAddedDeviceClickListener {
            sendSignal("风速加")
        }
    }

    /**
     * Uses synthetic view references, so it must run after the view is inflated;
     * onFragmentFirstVisible calls it.
     */
    private fun initView() {
        tv_number_air.text = "$mAirTemperature"
        iv_explain.setOnClickListener {
            router.push("/control/explain")
            EventTracker.trackWithVarargsExtra("fp_ex")
        }
        // Both branches open the add page; when a device exists, the click also goes through the
        // throttle check and is tracked.
        iv_add.ifAddedDeviceClickListener {
            router.push("/control/device_add")
            EventTracker.trackWithVarargsExtra("fp_li")
        }

        include_setting.ifAddedDeviceClickListener {
            gotoSetting()
        }

        initAirView()
        initTVView()
        initFanView()
    }

    /**
     * Rebuilds only when the type changes, giving each switch a new three-column GridLayoutManager
     * and the cached adapter. An unknown type still updates the title but leaves the panels as
     * they were. Setting visibility is set again on every call.
     */
    private fun updateDevice(deviceType: String) {
        if (deviceType != mCurrentDeviceType) {
            mCurrentDeviceType = deviceType
            updateTitle()
            recycler_home.layoutManager = GridLayoutManager(context, 3)
            when ( deviceType ) {
                "电视" -> {
                    if (mAdapterTV == null) {
                        mAdapterTV = TeleControlAdapter(deviceType, onItemClickListener)
                    }
                    include_control_fan.visibility = View.GONE
                    include_control_air.visibility = View.GONE
                    include_control_tv.visibility = View.VISIBLE
                    recycler_home.adapter = mAdapterTV
                }
                "空调" -> {
                    if (mAdapterAir == null) {
                        mAdapterAir = TeleControlAdapter( deviceType, onItemClickListener)
                    }
                    include_control_tv.visibility = View.GONE
                    include_control_fan.visibility = View.GONE
                    include_control_air.visibility = View.VISIBLE
                    recycler_home.adapter = mAdapterAir
                }
                "风扇" -> {
                    if (mAdapterFan == null) {
                        mAdapterFan = TeleControlAdapter(deviceType, onItemClickListener)
                    }
                    include_control_air.visibility = View.GONE
                    include_control_tv.visibility = View.GONE
                    include_control_fan.visibility = View.VISIBLE
                    recycler_home.adapter = mAdapterFan
                }
            }
        }
        // 有些设备不显示设备设置
        include_setting.visibility = if (deviceType == "风扇") View.GONE else View.VISIBLE
    }

    private fun updateTitle() {
        // The span runs from the prefix length to the end. The prefix has 9 characters, so for
        // "空调" characters 9..11 are coloured.
        tv_tele_title.text = SpannableString(mTitle + mCurrentDeviceType).apply {
            val color = ContextCompat.getColor(context!!, R.color.colorAccent)
            setSpan(ForegroundColorSpan(color), mTitle.length, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        DialogPoolManager.create("main").start()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach comes before onCreate, so mHelper is ready when onCreate asks about infrared
        // support.
        mHelper = InfraredDeviceHelper.Device(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toast appears every time the fragment is created, including on recreation.
        isSupportInfrared = mHelper.isSupportInfrared()
        if (isSupportInfrared) {
            toast("该设备红外已就绪")
        } else {
            toast("对不起，该设备没有红外功能")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tele_control, container, false)
    }

    /**
     * Runs once. The view model must exist before initDesktopWidget, and initView must run before
     * the device observer, because updateDevice touches views.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        mViewModel = ViewModelProviders.of(this).get(WalkViewModel::class.java)
        context?.let {
            SysNotifyWorkerManager(it).startWorker()
        }

        initDesktopWidget()
        initView()
        createAd()

        InfraredDeviceHelper.mCurrentDeviceInfo.observe(this, Observer<InfraredDeviceInfo?> {
            // A null device falls back to the air-conditioner panel.
            updateDevice(it?.type ?: "空调")
            // Each device change resets the temperature to 23, and the number shown with it, but
            // mAirModelIsHot keeps its last value.
            mAirTemperature = 23
            tv_number_air.text = "$mAirTemperature"
        })
        // Scoped to the activity from BaseActivity.getActivity(), so it is shared beyond this
        // fragment.
        val mUserInfoViewModel = run {
            ViewModelProviders.of(BaseActivity.getActivity()).get(
                UserInfoViewModel::class.java
            )
        }
        // This event carries no data; it only triggers a network refresh of the VIP info.
        LiveEventBus.get<Any?>("vip_status_need_change")
            .observe(this, Observer<Any?> {
                LogUtils.tag("VIP").d("需要网络更新会员状态")
                mUserInfoViewModel?.fetchVipInfo()
            })
        //通过eventbus 拿到权限 动态控制
        LiveEventBus.get("vip_status_changed", Boolean::class.java).observe(this, Observer {
            // A null value is stored as false. The new value goes straight to createAd, so the
            // banner does not depend on the preference write finishing.
            MyApplication.instance()?.mIsVip = it ?: false
            val editor = getSp(Kue.kue).edit()
            LogUtils.tag("VIP").d("存储会员状态到本地:$it")
            editor.putBoolean("is_vip", it ?: false)
            editor.apply()

            createAd(it)
        })
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onVisible() {
        super.onVisible()
        // Tracked each time the tab becomes visible, not only the first time.
        EventTracker.trackWithVarargsExtra("fp_s")
    }
    override fun getPageName(): String {
        return "dd_page"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * With no argument it reads the stored flag. The banner shows only outside the review state
     * and for non-VIP users, so VIP true or review on hides it.
     */
    private fun createAd(vip:Boolean? = null){
        val bVip = vip ?: getSp(Kue.kue).getBoolean("is_vip", false)
        frame_ad.visibility = if (!Constants.DYNAMIC_REVIEW_STATE && !bVip) View.VISIBLE else View.GONE
    }
}
