package com.zm.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.zm.common.util.LogUtils
import kotlin.jvm.internal.Lambda

class ShowAdHandler(private val fragment: Fragment, private val rootView: ViewGroup) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(ulr: String) {
        WVJBWebViewHelper.showAd(ulr, fragment, rootView)
        LogUtils.tag("WebAdTag").d("showAd")
    }
}
