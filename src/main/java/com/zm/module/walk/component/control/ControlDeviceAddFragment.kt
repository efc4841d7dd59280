/*
 * Shows the saved infrared devices in three category lists (air, TV and fan), with three buttons
 * choosing which list the single RecyclerView shows. On first visibility, initView wires the
 * clicks and builds one adapter per list, then initData fills the lists from InfraredDeviceHelper
 * and notifies the adapters. That order is required because initData uses the lateinit adapters.
 * Tapping an item passes its info to InfraredDeviceHelper.setTop and forwards to the walk index
 * route.
 */
package com.zm.module.walk.component.control

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import app.tracking.EventTracker
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.common.router.KueRouter
import com.zm.module.walk.R
import com.zm.module.walk.adapter.ItemAdapter
import com.zm.module.walk.core.InfraredDeviceHelper
import com.zm.module.walk.data.DeviceType
import com.zm.module.walk.data.InfraredDeviceInfo
import control.feature.ItemData
import kotlinx.android.synthetic.main.fragment_device_add.*

@Route(path = "/control/device_add")
class ControlDeviceAddFragment : BaseFragment() {

	// Assigned only in initView, so reading them earlier throws
	// UninitializedPropertyAccessException.
	private lateinit var mAdapterAir: ItemAdapter
	private lateinit var mAdapterTV: ItemAdapter
	private lateinit var mAdapterFan: ItemAdapter

	// Filled by initData and handed to the matching adapter in initView.
	private val mListAir by lazy { ArrayList<ItemData>() }
	private val mListTV by lazy { ArrayList<ItemData>() }
	private val mListFan by lazy { ArrayList<ItemData>() }

	// One listener is shared by all three adapters, so every category reacts to a tap in the same
	// way.
	private val onItemClickListener = { item: ItemData ->
		InfraredDeviceHelper.setTop(item.info)
		router.forward("/module_walk/index")
	}

	@SuppressLint("NotifyDataSetChanged")
	private fun initData() {
		val list = InfraredDeviceHelper.getInfraredDeviceList()
		// With no devices it returns before the notify calls and the "as_ls" event, so the lists
		// stay empty.
		if (list.isEmpty()) {
			return
		}
		for (info in list) {
			// Types other than the three category strings are dropped. Entries are appended and
			// never cleared, and only onFragmentFirstVisible calls this.
			when (info.type) {
				"空调" -> mListAir.add(ItemData(R.drawable.ic_item_air, info.alias, info))
				"电视" -> mListTV.add(ItemData(R.drawable.ic_item_tv, info.alias, info))
				"风扇" -> mListFan.add(ItemData(R.drawable.ic_item_fan, info.alias, info))
			}
		}
		mAdapterAir.notifyDataSetChanged()
		mAdapterTV.notifyDataSetChanged()
		mAdapterFan.notifyDataSetChanged()
		EventTracker.trackWithVarargs("as_ls")
	}

	private fun initView() {
		iv_back.setOnClickListener {
			router.back()
		}
		btn_add.setOnClickListener {
			router.push("/control/device_list")
			EventTracker.trackWithVarargs("as_c")
		}
		rb_air.setOnClickListener { switchBtn("空调") }
		rb_tv.setOnClickListener { switchBtn("电视") }
		rb_fan.setOnClickListener { switchBtn("风扇") }

		mAdapterAir = ItemAdapter(mListAir, onItemClickListener)
		mAdapterTV = ItemAdapter(mListTV, onItemClickListener)
		mAdapterFan = ItemAdapter(mListFan, onItemClickListener)

		// mCurrentDeviceType is still "NONE" here, so the first switch reports the report type for
		// "NONE".
		switchBtn("空调")
	}

	private fun setResources(button: AppCompatButton?, @ColorRes colorId: Int, @DrawableRes dRes: Int, @DrawableRes bgRes: Int) {
		// A null button is ignored.
		button?.let {
			button.setTextColor(ContextCompat.getColor(button.context, colorId))
			val drawable = ContextCompat.getDrawable(button.context, dRes)
			// setCompoundDrawables draws using the drawable's bounds, so without this the icon
			// would have empty bounds.
			drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
			button.setCompoundDrawables(null, drawable, null, null)
			button.setBackgroundResource(bgRes)
		}
	}

	// Holds the last category passed to switchBtn. An unmatched string is stored too, even though
	// the when below ignores it.
	private var mCurrentDeviceType = "NONE"
	private fun switchBtn(deviceType: String) {
		// reports the type that was selected before this switch
		val toDt = DeviceType.getReportType(mCurrentDeviceType)
		EventTracker.trackWithVarargs("as_lc", toDt)
		mCurrentDeviceType = deviceType
		recycler_device_list.layoutManager = LinearLayoutManager(context)
		// The chosen button gets white text, its "_s" icon and shape_device_s. The other two get
		// colorAccent and the plain versions. An unknown type leaves the buttons and the adapter
		// unchanged.
		when (deviceType) {
			"空调" -> {
				setResources(rb_air, R.color.white, R.drawable.ic_air_s, R.drawable.shape_device_s)
				setResources(rb_tv, R.color.colorAccent, R.drawable.ic_tv, R.drawable.shape_device)
				setResources(rb_fan, R.color.colorAccent, R.drawable.ic_fan, R.drawable.shape_device)
				recycler_device_list.adapter = mAdapterAir
			}
			"电视" -> {
				setResources(rb_air, R.color.colorAccent, R.drawable.ic_air, R.drawable.shape_device)
				setResources(rb_tv, R.color.white, R.drawable.ic_tv_s, R.drawable.shape_device_s)
				setResources(rb_fan, R.color.colorAccent, R.drawable.ic_fan, R.drawable.shape_device)
				recycler_device_list.adapter = mAdapterTV
			}
			"风扇" -> {
				setResources(rb_air, R.color.colorAccent, R.drawable.ic_air, R.drawable.shape_device)
				setResources(rb_tv, R.color.colorAccent, R.drawable.ic_tv, R.drawable.shape_device)
				setResources(rb_fan, R.color.white, R.drawable.ic_fan_s, R.drawable.shape_device_s)
				recycler_device_list.adapter = mAdapterFan
			}
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Inflated with attachToRoot false, so the fragment framework adds the view itself.
		return LayoutInflater.from(inflater.context).inflate(R.layout.fragment_device_add, container, false)
	}

	override fun onFragmentFirstVisible() {
		super.onFragmentFirstVisible()
		initView()
		initData()
	}

	override fun onVisible() {
		super.onVisible()
		// Runs on every visibility, unlike initView and initData, which run only once.
		EventTracker.trackWithVarargs("as_s")
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
