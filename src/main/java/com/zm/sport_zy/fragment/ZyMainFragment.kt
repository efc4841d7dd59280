/*
 * Hosts three child fragments in one container and shows one at a time. Each tab view at
 * zy_tab_0..2 calls switchTab with its index, and onViewCreated opens tab 0. The children are
 * built once with the host and added on first use, then only shown or hidden, so each keeps its
 * state across switches.
 */
package com.zm.sport_zy.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.zm.common.BaseFragment
import com.zm.sport_zy.R
import com.zm.sport_zy.fragment.v2.FoodRecordFragment
import com.zm.sport_zy.fragment.v2.SportAssistantFragment
import com.zm.sport_zy.fragment.v2.UserCenterFragment

/** Tab host of the sport screens (/sport_zy/index): 0 sport assistant, 1 food record, 2 user centre. */
class ZyMainFragment : BaseFragment() {
    private val tabs: List<Fragment> = listOf(SportAssistantFragment(), FoodRecordFragment(), UserCenterFragment())
    private val tabIds = listOf(R.id.zy_tab_0, R.id.zy_tab_1, R.id.zy_tab_2)
    /**
     * Stays -1 until the first switchTab; back then finds no tab and returns false.
     */
    var currentTab = -1
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.sport_zy_main_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tabIds.forEachIndexed { index, id -> view.findViewById<TextView>(id).setOnClickListener { switchTab(index) } }
        switchTab(0)
    }

    /** Back goes to the shown tab first; the host goes back itself only when the tab does not take it. */
    override fun onBackPressed(): Boolean = (tabs.getOrNull(currentTab) as? BaseFragment)?.onBackPressed() == true

    /** Shows tab [index] and hides the others. */
    fun switchTab(index: Int) {
        // An out-of-range index does nothing, leaving the tab and the colours unchanged.
        if (index !in tabs.indices) return
        val ft = childFragmentManager.beginTransaction()
        tabs.forEachIndexed { i, fragment ->
            if (i == index) {
                if (!fragment.isAdded) ft.add(R.id.zy_main_container, fragment)
                ft.show(fragment)
            } else if (fragment.isAdded) {
                ft.hide(fragment)
            }
        }
        // The commit runs now, so isAdded is already true on the next switch and a fragment is
        // never added twice.
        ft.commitNowAllowingStateLoss()
        currentTab = index
        // The chosen tab's label turns green and the rest turn grey.
        tabIds.forEachIndexed { i, id ->
            view?.findViewById<TextView>(id)?.setTextColor(Color.parseColor(if (i == index) "#2ECC71" else "#999999"))
        }
    }
}
