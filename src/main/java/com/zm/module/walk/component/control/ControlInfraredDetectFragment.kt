/*
 * Shows a static infrared-detection screen reached through the router; its only behaviour is a
 * back icon, wired on first visibility, that returns through the router.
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

@Route(path = "/control/infrared_detect")
class ControlInfraredDetectFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is inflated without attaching it to the container, since the fragment framework
        // attaches the returned view itself.
        return LayoutInflater.from(inflater.context)
            .inflate(R.layout.fragment_infrared_detect, container, false)
    }


    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        initView()
    }

    private fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            router.back()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
