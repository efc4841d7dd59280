/*
 * Shows the settings page for one infrared remote device, with back, edit, delete and feedback
 * entries. The device arrives as the "device" route extra and is read into mCurrentDeviceInfo.
 * Click handlers are wired in initView only once the fragment is first visible, after onCreateView
 * has inflated the layout that requireView returns. Edit and delete go through ifHasDevice, so
 * they need a device, while back and feedback work without one.
 */
package com.zm.module.walk.component.control

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.module.walk.R
import com.zm.module.walk.core.InfraredDeviceHelper
import com.zm.module.walk.data.InfraredDeviceInfo


@Route(path = "/control/setting")
class ControlDeviceSettingFragment : BaseFragment() {

    /**
     * Null when the route was opened without a device; each device-dependent action checks it at
     * click time rather than at setup.
     */
    @Autowired(name = "device")
    @JvmField
    var mCurrentDeviceInfo: InfraredDeviceInfo? = null

    // Runs the listener with the current device on click, or shows a hint when none is selected
    private fun View.ifHasDevice(listener : (d : InfraredDeviceInfo)->Unit){
        setOnClickListener {
            // Read on every click, so a value set after initView still takes effect.
            mCurrentDeviceInfo?.let {
                listener.invoke(it)
            } ?: toast("当前未选择遥控设备")
        }
    }

    private fun initView () {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            router.back()
        }

        requireView().findViewById<ConstraintLayout>(R.id.item_edit).ifHasDevice {
            // Passes the same device under the "device" key that the edit screen reads.
            router.push("/control/edit", mapOf(Pair("device", it)))
        }
        requireView().findViewById<ConstraintLayout>(R.id.item_delete).ifHasDevice {
            val builder = AlertDialog.Builder(context!!)
            builder.apply {
                setTitle("确定要删除该设备吗？")
                setNegativeButton("取消", null)
                // Removal starts only after the user confirms; the negative button just dismisses
                // the dialog.
                setPositiveButton("确定", { _, _ ->
                    InfraredDeviceHelper.removeDevice(it){
                        // Leaves this page only in the callback given to removeDevice, not
                        // straight after the call.
                        router.back()
                    }
                })
            }
            builder.show()
        }
        requireView().findViewById<ConstraintLayout>(R.id.item_feedback).setOnClickListener {
            router.push("/control/feedback")
        }

    }

    // 最先初始化
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(inflater.context)
                .inflate(R.layout.fragment_device_setting, container, false)
    }

    // 其次加载
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
