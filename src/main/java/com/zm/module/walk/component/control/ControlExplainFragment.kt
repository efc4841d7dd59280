/*
 * Static explanation page at "/control/explain". Once the inflated layout is first visible,
 * initView wires its back button to return to the previous route, and nothing else on the page has
 * click behavior.
 */
package com.zm.module.walk.component.control

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseFragment
import com.zm.module.walk.R

/**
 * 说明
 */
@Route(path = "/control/explain")
class ControlExplainFragment : BaseFragment() {

    private fun initView () {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            router.back()
        }
    }

    // 最先初始化
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return LayoutInflater.from(inflater.context)
                .inflate(R.layout.fragment_explain, container, false)
    }

    // 其次加载
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        // Runs after onCreateView, because requireView needs the inflated view to exist.
        initView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
