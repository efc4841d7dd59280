/*
 * Runs a remote-control test for one infrared device chosen earlier, whose type, model text and
 * code arrive as route arguments. mHelper is created in onAttach and used by sendSignal. initView
 * runs on first visibility and wires three controls. The test image sends one signal chosen by
 * device type. The "no" button resends the 空调 off signal and asks for a retry. The "has response"
 * button forwards all three arguments to the edit screen.
 */
package com.zm.module.walk.component.control

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.module.walk.R
import com.zm.module.walk.core.InfraredDeviceHelper
import com.zm.module.walk.data.DeviceType
import com.zm.module.walk.data.InfraredDeviceInfo

import app.tracking.EventTracker

import throttle.ClickThrottle

@Route(path = "/control/device_debug")
class ControlDeviceDebugFragment : BaseFragment() {
    /**
     * Also used in the title and tip texts; the default "NONE" matches no branch of the test
     * button's when, so that button then only logs an event.
     */
    @JvmField
    @Autowired(name = "type")
    var mCurrentDeviceType: String = "NONE"

    @JvmField
    @Autowired(name = "model")
    var mModel: String = ""

    /**
     * Key passed to InfraredDeviceInfo.findModel and getModePairByFunction; the default 0 is used
     * as is.
     */
    @JvmField
    @Autowired(name = "code")
    var mCode: Int = 0

    /**
     * Assigned in onAttach, which runs before the view exists, so every click handler that reaches
     * sendSignal finds it set.
     */
    private lateinit var mHelper: InfraredDeviceHelper.Device


    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            router.back()
        }
        requireView().findViewById<TextView>(R.id.title).text = "${mCurrentDeviceType}遥控调试"
        requireView().findViewById<TextView>(R.id.tv_tip).text = "请点击下方按钮观察您的${mCurrentDeviceType}是否有反应, $mModel"
        requireView().findViewById<ImageView>(R.id.iv_debug).setOnClickListener {
            EventTracker.trackWithVarargsAlt("co_tc", DeviceType.getReportType(mCurrentDeviceType))
            ClickThrottle.throttle(200)
            // There is no else branch, so any other type sends nothing.
            when (mCurrentDeviceType) {
                "电视" -> sendSignal("power")
                "空调" -> sendSignal("open")
                "风扇" -> sendSignal("摇头")
            }
        }
        requireView().findViewById<Button>(R.id.btn_resp_no).setOnClickListener {
            EventTracker.trackWithVarargsAlt("co_tcn", DeviceType.getReportType(mCurrentDeviceType))
            // Only 空调 sends a signal here; every type gets the retry toast.
            when (mCurrentDeviceType) {
                "空调" -> sendSignal("off")
            }
            toast("请重试，正在测试...")
        }
        requireView().findViewById<Button>(R.id.btn_resp_has).setOnClickListener {
            // Passes the same type, model and code on, so the edit screen works with the device
            // just tested.
            router.push(
                "/control/edit",
                mapOf("type" to mCurrentDeviceType, "model" to mModel, "code" to mCode)
            )
            EventTracker.trackWithVarargsAlt("co_tcr", DeviceType.getReportType(mCurrentDeviceType))
        }
    }

    /**
     * Looks up the model for mCode, then the mode pair for the function name, and transmits the
     * pair's second value before its first. Either lookup failing gives the same toast.
     */
    private fun sendSignal(function: String) {
        InfraredDeviceInfo.findModel(mCode)?.also { model ->
            val modePair = InfraredDeviceHelper.getModePairByFunction(context!!, mCode, model, function)
            if (modePair != null) {
                mHelper.transmit(modePair.second, modePair.first)
            } else toast("未找到该品牌")
        } ?: toast("未找到该品牌")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mHelper = InfraredDeviceHelper.Device(context)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(inflater.context)
            .inflate(R.layout.fragment_device_debug, container, false)
    }

    /**
     * Runs once, so listeners are not set twice.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
    }

    override fun onVisible() {
        super.onVisible()
        // Logged on every visibility, not only the first.
        EventTracker.trackWithVarargsAlt("co_ts", DeviceType.getReportType(mCurrentDeviceType))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
