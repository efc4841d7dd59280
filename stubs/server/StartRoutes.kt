/*
 * Part of the stand-in app server (see AppServer.kt): the paths of the start flow and the home screen:
 * the bottom tabs, share and badge config, the day's starting step count, the system
 * notifications and their reward, and the coin of a strategy dialog. Each answers from the state kept here.
 */
package server

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object StartRoutes {
    /** The bottom tabs common/nav_tabs lists ({name, path, icon}). */
    val navTabs = CopyOnWriteArrayList(listOf(
        mapOf("name" to "遥控", "path" to "/module_walk/index", "icon" to ""),
        mapOf("name" to "我的", "path" to "/module_mine/index", "icon" to "")
    ))

    /** Share setting: the share type, and the link domain used with type 2. */
    @Volatile var shareSwitch: Int = 1
    @Volatile var shareDomain: String = "https://h5.share.example/"

    /** Badge number of each tab path. */
    val badges = ConcurrentHashMap<String, Int>()

    /** The step count each day starts from. */
    @Volatile var initStep: Int = 0

    /** Today's system notifications ({show_id, title, content, url, show_start_time, show_end_time, background_img}). */
    val sysNotifies = CopyOnWriteArrayList<Map<String, Any>>()

    /** The coin each notification id rewards; doubled when the request says double=1. */
    val notifyCoins = ConcurrentHashMap<Int, Int>()

    /** The notifications already rewarded, as "notify_id:notify_show_id". */
    val notified: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The strategy dialogs whose coin was granted, dialog_id to coin. */
    val grantedDialogs = ConcurrentHashMap<Int, Int>()

    private fun intParam(req: Req, name: String): Int =
        req.param(name)?.toDoubleOrNull()?.toInt() ?: throw ApiError(400, "缺少参数 $name")

    fun register() {
        AppServer.on("common/nav_tabs") { navTabs.toList() }
        AppServer.on("common/share_config") { mapOf("switch" to shareSwitch, "data" to mapOf("domain" to shareDomain)) }
        AppServer.on("common/badge_config") { mapOf("badges" to HashMap(badges)) }
        AppServer.on("walk/init_step") { mapOf("step" to initStep) }
        AppServer.on("common/sys_notify/list") { sysNotifies.toList() }
        AppServer.on("common/sys_notify/notify") { req ->
            val id = intParam(req, "notify_id")
            val showId = intParam(req, "notify_show_id")
            val coin = notifyCoins[id] ?: throw ApiError(404, "通知不存在")
            if (!notified.add("$id:$showId")) throw ApiError(1001, "奖励已领取")
            mapOf("coin" to if (req.param("double")?.toDoubleOrNull()?.toInt() == 1) coin * 2 else coin)
        }
        AppServer.on("walk/strategy_dialog/send_ci") { req ->
            val dialogId = intParam(req, "dialog_id")
            val coin = intParam(req, "coin")
            intParam(req, "coin_id")
            if (grantedDialogs.putIfAbsent(dialogId, coin) != null) throw ApiError(1002, "金币已领取")
            mapOf("coin" to coin)
        }
    }
}
