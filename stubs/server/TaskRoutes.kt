/* Part of the stand-in app server (see AppServer.kt): the task page's paths (invite code binding, daily sign-in). */
package server

import java.time.LocalDate

object TaskRoutes {
    /** Bound invite code per user (the Authorization header, "" for none). */
    val inviteCodes = LinkedHashMap<String, String>()
    /** Per user: the last sign-in day and the run of consecutive days. */
    val signIns = LinkedHashMap<String, Pair<LocalDate, Int>>()
    /** Coins per signed-in day of a run. */
    const val COIN_PER_DAY = 10
    /** The day the server takes as today (a run may set it). */
    var today: () -> LocalDate = { LocalDate.now() }

    private fun user(req: Req): String = req.headers.entries.firstOrNull { it.key.equals("Authorization", true) }?.value ?: ""

    fun register() {
        AppServer.on("task/invite/bind") { req ->
            val code = req.param("invite_code").orEmpty()
            if (code.isBlank()) throw ApiError(1, "邀请码为空")
            val user = user(req)
            if (inviteCodes.containsKey(user)) throw ApiError(2, "已绑定邀请码")
            inviteCodes[user] = code
            mapOf("invite_code" to code)
        }
        AppServer.on("task/sign_in") { req ->
            val user = user(req)
            val day = today()
            val last = signIns[user]
            if (last != null && last.first == day) throw ApiError(3, "今日已签到")
            val days = if (last != null && last.first == day.minusDays(1)) last.second + 1 else 1
            signIns[user] = day to days
            mapOf("coin" to COIN_PER_DAY * days, "days" to days)
        }
    }
}
