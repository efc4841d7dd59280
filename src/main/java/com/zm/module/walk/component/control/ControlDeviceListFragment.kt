/*
 * Lists the device types that can be added and gates them behind membership. onAttach reads the
 * stored VIP flag. initView shows whether infrared is supported and attaches a VIP-aware click to
 * each of the three type buttons, all leading to the model selection screen. A non-member gets a
 * dialog. Declining in it starts needVip, which waits for a membership change before navigating.
 */
package com.zm.module.walk.component.control

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer

import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.LogUtils
import com.zm.module.walk.R
import com.zm.module.walk.core.InfraredDeviceHelper
import com.zm.module.walk.component.VipDialog
import com.zm.module.walk.vip.VipFragment

import configs.getSp

@Route(path = "/control/device_list")
class ControlDeviceListFragment : BaseFragment() {
    /**
     * Read inside each click, so a change made by needVip's observer affects later clicks.
     */
    private var mIsVip: Boolean = false

    private fun View.ifVipClickTo(path: String, type: String) {
        // Runs once, when the listener is attached, not on each click.
        LogUtils.tag("VIP").d("设备列表页--点击时的会员状态:${mIsVip}, 是否审核版:${configs.Constants.DYNAMIC_REVIEW_STATE}")
        setOnClickListener {
            // Review state skips the gate even for non-members.
            if (!mIsVip && !configs.Constants.DYNAMIC_REVIEW_STATE) {
                val dialog = VipDialog.newInstance()
                dialog.okListener = { openVip ->
                    if (openVip) router.push(path, mapOf("type" to type))
                    else needVip(path, type)
                }
                dialog.show(childFragmentManager, "")
            } else {
                router.push(path, mapOf("type" to type))
            }

        }
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            router.back()
        }
        // A new Device is built only for this check; the buttons are wired whether or not it
        // passes.
        if (InfraredDeviceHelper.Device(context!!).isSupportInfrared()) {
            requireView().findViewById<TextView>(R.id.tv_tips).text = "红外功能检测成功，请选择要添加的设备"
        } else {
            requireView().findViewById<TextView>(R.id.tv_tips).text = "红外功能检测失败"
        }

        requireView().findViewById<AppCompatButton>(R.id.rb_air).apply {
            ifVipClickTo("/control/model_select", "空调")
        }
        requireView().findViewById<AppCompatButton>(R.id.rb_tv).apply {
            ifVipClickTo("/control/model_select", "电视")
        }
        requireView().findViewById<AppCompatButton>(R.id.rb_fan).apply {
            ifVipClickTo("/control/model_select", "风扇")
        }
    }

    /**
     * 跳转VIP，回来跳二级
     */
    private fun needVip(upPath: String, type: String) {
        // The observer is bound to this fragment's lifecycle and fires on each status event; false
        // only shows a toast.
        LiveEventBus.get("vip_status_changed", Boolean::class.java)
            .observe(this, Observer {
                LogUtils.tag("VIP").d("收到会员状态:${it}")
                mIsVip = it
                toast((if (mIsVip) "已开通" else "未开通") + "会员")
                if (mIsVip) {
                    // When VipFragment is on the stack it is popped first, so the target screen
                    // replaces it instead of stacking above it.
                    if (router.hasLastFragment(VipFragment::class.java)) {
                        router.back()
                        router.push(upPath, mapOf("type" to type))
                    } else router.push(upPath, mapOf("type" to type))
                }
            })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Falls back to false when the key has never been stored.
        mIsVip = Kue.kue.getSp().getBoolean("is_vip", false)
        LogUtils.tag("VIP").d("当前会员状态:${mIsVip}")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return LayoutInflater.from(inflater.context)
            .inflate(R.layout.fragment_device_list, container, false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
