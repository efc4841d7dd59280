package com.mx.fenvivia

import android.content.Intent
import android.os.Bundle
import bridge.HotStartBridge
import com.alibaba.android.arouter.facade.annotation.Route
import com.zm.common.BaseActivity
import ui.stack.ActivityStackManager

/**
 * The activity of the splash and the home screen; launcher shortcuts and notifications open it with
 * the extras "push" (url) and "shortcutId". Opened again while running (a hot start), it shows the
 * splash again and keeps the intent for the splash to hand on (HotStartBridge).
 */
@Route(path = "/main/mainActivity")
class MainActivity : BaseActivity(), HotStartBridge {
    private var intentTask: Intent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackManager.instance?.push(this)
        mRouter.replace("/app/splash")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) return
        setIntent(intent)
        intentTask = intent
        mRouter.push("/app/splash", mapOf("isHotstartBack" to true), null, false, false)
    }

    override fun consumeIntentTask(): Intent? {
        val intent = intentTask
        intentTask = null
        return intent
    }

    override fun onDestroy() {
        ActivityStackManager.instance?.removeActivity(this)
        super.onDestroy()
    }
}
