package service

import com.zm.common.router.KueRouterService

/** The main page's provider (/main/service): switches the bottom navigation to the tab of [path]. */
interface OnBottomNavigationSelected : KueRouterService {
    fun switchFragment(path: String): Any?
}
