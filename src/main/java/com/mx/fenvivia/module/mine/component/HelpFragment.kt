/*
 * Help page built from the user-agreement layout, with only the toolbar title changed. Its back
 * button leaves through the router.
 */
package com.mx.fenvivia.module.mine.component

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.fenvivia.module.mine.R
import com.zm.common.BaseFragment
import kotlinx.android.synthetic.main.fragment_agreement.*

/**
 * 帮助（与用户协议页同一布局）
 */
@Route(path = "/module_mine/index/help")
class HelpFragment : BaseFragment() {

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The synthetic view properties are used here, after onCreateView has inflated
        // fragment_agreement, so go_back and name_toolbar already exist.
        go_back.setOnClickListener { router.back() }
        name_toolbar.setText(R.string.title_help)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_agreement, container, false)
    }
}
