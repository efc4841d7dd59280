package com.mx.fenvivia.component

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.mx.fenvivia.MainActivity
import com.zm.common.BaseActivity
import service.OnBottomNavigationSelected
import ui.stack.ActivityStackManager

/** Provider /main/service: lets other modules switch the home screen's bottom tab. */
@Route(path = "/main/service")
class MainService : OnBottomNavigationSelected {

    override fun init(context: Context?) {}

    override fun switchFragment(path: String) {
        mainFragment()?.switchFragment(path)
    }

    private fun mainFragment(): MainFragment? {
        // The MainActivity in front first: an older one may still be alive below it.
        val activity = BaseActivity.activity as? MainActivity
            ?: ActivityStackManager.instance?.findActivity(MainActivity::class.java) as? FragmentActivity
            ?: return null
        return find(activity.supportFragmentManager)
    }

    private fun find(fm: FragmentManager): MainFragment? {
        for (f in fm.fragments) {
            if (f is MainFragment) return f
            find(f.childFragmentManager)?.let { return it }
        }
        return null
    }
}
