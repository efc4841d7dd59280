package com.mx.fenvivia.component

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ad.sdk.AdSdk
import bridge.HotStartBridge
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.jeremyliao.liveeventbus.LiveEventBus
import com.mx.fenvivia.R
import com.zm.common.BaseFragment
import com.zm.common.util.LogUtils
import configs.APP_MAIN

/**
 * The splash ad. When the ad is done the cold start goes on to the home screen (APP_MAIN); a hot
 * start goes back to the page it covered and hands on the intent that brought the app forward.
 */
@Route(path = "/app/splashAd")
class SplashAdFragment : BaseFragment() {
    @Autowired()
    @JvmField
    var isHotstartBack = false

    private var done = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_splash_ad, container, false)

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        val adContainer = view?.findViewById<FrameLayout>(R.id.splash_ad_container)
        AdSdk.show("in_splash", adContainer) { next() }
    }

    private fun next() {
        if (done) return
        done = true
        LogUtils.tag("startTrack").i("SplashAdFragment next isHotstartBack=$isHotstartBack")
        if (isHotstartBack) {
            router.back()
            (activity as? HotStartBridge)?.consumeIntentTask()?.let { LiveEventBus.get("PUSHGO", Intent::class.java).post(it) }
        } else {
            router.replace(APP_MAIN)
        }
    }
}
