package configs

import com.zm.common.router.KueRouter
import service.OnBottomNavigationSelected

/**
 * Opens a push/notification [url]: a bottom tab ("…/index", with or without a query) is switched to
 * through [service], a web address opens in the task web page, any other route is pushed with its
 * query as params.
 */
fun pushJumpRouterByUrl(service: OnBottomNavigationSelected, url: String) {
    val path = url.substringBefore('?')
    when {
        path.endsWith("/index") -> service.switchFragment(path)
        url.startsWith("http://") || url.startsWith("https://") -> KueRouter.push("/module_task/page", mapOf("url" to url))
        else -> KueRouter.pushUri(url)
    }
}
