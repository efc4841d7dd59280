package com.mx.fenvivia.component

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.fenvivia.MainActivity
import com.mx.fenvivia.StartActivity
import com.zm.common.BaseFragment

/**
 * First page of StartActivity: passes on to /app/splash, which lives in MainActivity (the activity of
 * the splash and the home screen). StartActivity is only the launcher and agreement screen, so it
 * closes behind.
 */
@Route(path = "/app/splash_bridge")
class SplashBridgeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        FrameLayout(inflater.context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val host = activity ?: return
        if (host is StartActivity) {
            // MainActivity opens /app/splash as its first page
            startActivity(Intent(host, MainActivity::class.java))
            host.finish()
        } else {
            router.replace("/app/splash")
        }
    }
}
