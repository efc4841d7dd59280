/*
 * Edit screen for an infrared device's alias and room scene, used both to add a new device and to
 * change an existing one. Route extras fill type, model, code and, optionally, an existing device.
 * On first visibility the existing device's own code, model and type replace the extras, and then
 * initView fills the title, model text, name field and scene radio button. Selecting a radio
 * button updates mCurrentScenes. save builds an InfraredDeviceInfo from these fields, hands it to
 * InfraredDeviceHelper and goes to the walk module's index page in the completion callback.
 * Analytics events are sent when the screen is shown and when save is tapped.
 */
package com.zm.module.walk.component.control

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.common.component.MyRadioGroup
import com.zm.common.util.ClickUtil
import com.zm.module.walk.R
import com.zm.module.walk.core.InfraredDeviceHelper
import com.zm.module.walk.data.DeviceType
import com.zm.module.walk.data.InfraredDeviceInfo

import app.tracking.EventTracker


/**
 * 编辑设备信息
 */
@Route(path = "/control/edit")
class ControlEditFragment : BaseFragment() {

    //设备型号
    @Autowired(name = "model")
    @JvmField
    var mModel: String = ""

    //设备码值
    @Autowired(name = "code")
    @JvmField
    var mCode: Int = 0

    /**
     * Used for the title text and, through DeviceType.getReportType, for both analytics events.
     */
    @Autowired(name = "type")
    @JvmField
    var mCurrentDeviceType: String = "NONE"

    @Autowired(name = "device")
    @JvmField
    var mCurrentDeviceInfo: InfraredDeviceInfo? = null

    /**
     * Scene name saved with the device; it stays "默认" unless a radio group change sets it.
     */
    private var mCurrentScenes: String = "默认"

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            router.back()
        }

        // Runs after onFragmentFirstVisible has copied the existing device's type, so editing
        // shows that device's type rather than the route extra.
        requireView().findViewById<TextView>(R.id.title).text = "编辑$mCurrentDeviceType"

        requireView().findViewById<TextView>(R.id.tv_model).text = mModel

        requireView().findViewById<Button>(R.id.btn_save).setOnClickListener {
            if (ClickUtil.isClickAllowed())
                save()
        }

        requireView().findViewById<MyRadioGroup>(R.id.radio_group).setOnCheckedChangeListener { radioGroup, i ->
            mCurrentScenes = when (i) {
                requireView().findViewById<RadioButton>(R.id.rb_parlor).id -> "客厅"
                requireView().findViewById<RadioButton>(R.id.rb_bedroom).id -> "卧室"
                requireView().findViewById<RadioButton>(R.id.rb_study).id -> "书房"
                requireView().findViewById<RadioButton>(R.id.rb_restaurant).id -> "餐厅"
                requireView().findViewById<RadioButton>(R.id.rb_office).id -> "办公室"
                else -> "默认"
            }
        }


        // Prefills only for an existing device; for a new device the name field and radio group
        // keep their layout state.
        mCurrentDeviceInfo?.let {
            requireView().findViewById<EditText>(R.id.et_name).setText(it.alias)
            // Any scene value other than the five named ones, including "默认", selects the default
            // button.
            when (it.scenes) {
                "客厅" -> {
                    requireView().findViewById<RadioButton>(R.id.rb_parlor).isChecked = true
                }
                "卧室" -> {
                    requireView().findViewById<RadioButton>(R.id.rb_bedroom).isChecked = true
                }
                "书房" -> {
                    requireView().findViewById<RadioButton>(R.id.rb_study).isChecked = true
                }
                "餐厅" -> {
                    requireView().findViewById<RadioButton>(R.id.rb_restaurant).isChecked = true
                }
                "办公室" -> {
                    requireView().findViewById<RadioButton>(R.id.rb_office).isChecked = true
                }
                else -> {
                    requireView().findViewById<RadioButton>(R.id.rb_default).isChecked = true
                }
            }
        }

    }

    private fun save() {
        // Tracked before validation, so a tap with an empty name still records the event.
        EventTracker.trackWithSingleParam(
            "co_edc",
            DeviceType.getReportType(mCurrentDeviceType)
        )
        // Trimmed so that a name of only spaces counts as empty; for example, "  " becomes "" and
        // stops the save.
        val deviceAlias = requireView().findViewById<EditText>(R.id.et_name).text?.toString()?.trim()
        if (deviceAlias.isNullOrEmpty()) {
            toast("请填写设备型号")
            return
        }
        // The first argument tells the helper whether this is an edit; for a new device, the
        // serial passed to generateInfo is null.
        InfraredDeviceHelper.saveDeviceInfo(
            mCurrentDeviceInfo != null,
            InfraredDeviceInfo.generateInfo(
                mCurrentDeviceInfo?.serial, mCode, mModel, deviceAlias, mCurrentDeviceType, mCurrentScenes
            )
        ) { router.forward("/module_walk/index") }
    }

    // 最先初始化
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(inflater.context)
                .inflate(R.layout.fragment_edit, container, false)
    }

    // 其次加载
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Must run before initView, which reads these fields; the saved info and title then match
        // the device being edited.
        mCurrentDeviceInfo?.let {
            mCode = it.code
            mModel = it.modelStr
            mCurrentDeviceType = it.type
        }
        initView()
    }

    override fun onVisible() {
        super.onVisible()
        // Reports the screen-show event, tagged with the current device type's report value.
        EventTracker.trackWithSingleParam("co_eds", DeviceType.getReportType(mCurrentDeviceType))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
