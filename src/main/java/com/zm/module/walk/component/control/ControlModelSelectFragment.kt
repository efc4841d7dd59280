/*
 * Shows the appliance brands for a device type given as the "type" route parameter, and opens a
 * debug screen for the brand the user taps. On first visibility, initView wires the back button,
 * title, feedback button and list. initData then posts the type's numeric code to the brand
 * endpoint. The parsed NetDeviceModel entries replace the contents of mList on the main thread,
 * and the adapter is refreshed. initView must run before initData, because the response callback
 * uses mAdapter.
 */
package com.zm.module.walk.component.control

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.module.walk.R
import com.zm.module.walk.adapter.ItemAdapter
import com.zm.module.walk.data.DeviceType

import app.tracking.EventTracker

import configs.getArray
import configs.getErrorCode
import configs.getErrorMessage
import configs.getHttp

import control.feature.ItemData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Route(path = "/control/model_select")
class ControlModelSelectFragment: BaseFragment() {

    /**
     * Injected from the route extra; if no extra is given it stays "NONE", which getType maps to 2
     * and the title shows as is.
     */
    @Autowired(name = "type")
    @JvmField
    var mCurrentDeviceType: String = "NONE"

    //列表
    val mList: MutableList<ItemData> by lazy {
        ArrayList<ItemData>()
    }
    /**
     * Created in initView; touching it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: ItemAdapter

    private fun dispatchItemClick(item: ItemData) {
        // Items built in initData carry their NetDeviceModel in data; an item without data only
        // shows a toast instead of navigating.
        item.data?.let {
            EventTracker.trackWithVarargs("as_cl", DeviceType.getReportType(mCurrentDeviceType))
            router.push("/control/device_debug", mapOf(
                    "type" to mCurrentDeviceType,
                    "model" to item.title,
                    "code" to it.code_num
            ))
        } ?:toast("解析品牌时出错")
    }

    /**
     * Three type names map to 1, 2 and 3; any other value, including the default "NONE", falls
     * back to 2.
     */
    fun getType(): Int {
        return when (mCurrentDeviceType) {
            "电视" -> 1
            "空调" -> 2
            "风扇" -> 3
            else -> 2
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initData() {
        getHttp(Kue.kue).post {
            url = "remote/get/ApplianceBrand"
            data = mapOf("type" to getType())
            then {
                val errorCode = getErrorCode(it)
                // Only an error code of exactly 0 counts as success; a null or nonzero code shows
                // the server's error message.
                if (errorCode != null && errorCode == 0) {
                    val array = getArray(it, NetDeviceModel::class.java)
                    // An empty result leaves the current list unchanged and only shows a toast.
                    if (array.isNotEmpty()) {
                        // The list is updated and the adapter notified together on the main
                        // thread.
                        GlobalScope.launch {
                            withContext(Dispatchers.Main) {
                                mList.clear()
                                // Each brand becomes an item with id 0 and the brand name as its
                                // title, and keeps the whole model in data for dispatchItemClick.
                                mList.addAll(array.map {
                                    ItemData(0, it.brand, data = it)
                                })
                                mAdapter.notifyDataSetChanged()
                            }
                        }
                    } else {
                        toast("未获取到数据")
                    }
                } else {
                    toast(getErrorMessage(it))
                }
            }
            // Request or parse failures only show a toast, and the list keeps its previous
            // contents.
            `catch` {
                toast("请求出错")
            }
        }
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            router.back()
        }
        requireView().findViewById<TextView>(R.id.title).text = "选择" + mCurrentDeviceType + "品牌"
        requireView().findViewById<Button>(R.id.btn_feedback).setOnClickListener {
            router.push("/control/feedback")
            EventTracker.trackWithVarargs("as_qu", DeviceType.getReportType(mCurrentDeviceType))
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_model_select).apply {
            layoutManager = LinearLayoutManager(context)
            // The adapter holds this same mList instance, so initData updates it in place rather
            // than assigning a new list.
            mAdapter = ItemAdapter(mList) {
                dispatchItemClick(it)
            }
            adapter = mAdapter
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(inflater.context).inflate(R.layout.fragment_model_select, container, false)
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
        initData()
    }

    /**
     * Fires on every visible event, unlike the one-time setup in onFragmentFirstVisible.
     */
    override fun onVisible() {
        super.onVisible()
        EventTracker.trackWithVarargs("as_cs", DeviceType.getReportType(mCurrentDeviceType))
    }

}
