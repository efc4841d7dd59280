/*
 * Part of the stand-in app server (see AppServer.kt): the paths of the app's start and the users.
 * common/huawei/switchStatus answers the review switch this server is set to; common/login/temp makes a
 * tourist with a new token; common/user answers the user the request's token belongs to. The token
 * travels as the header "Authorization: Bearer <token>" (configs.TokenHelper / configs.Http).
 */
package server

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/** A user as the server keeps it; the field names are those of the app's data.UserInfoEntity. */
data class ServerUser(
    val id: Long,
    var user_name: String,
    var head_img: String = "",
    val token: String = UUID.randomUUID().toString().replace("-", ""),
    var sex: Int = 0,
    var invite_code: String = "",
    /** 1 = member (logged in), 0 = tourist. */
    var member: Int = 0,
    var deleted: Int = 0,
    var need_bind_phone: Boolean = false,
    var udi: String = "",
    var phone: String = ""
)

object CommonRoutes {
    /** The review switch common/huawei/switchStatus answers: 1 = review version, 0 = normal. */
    @Volatile
    var hwState: Int = 0

    /** Every user by token. */
    val users = ConcurrentHashMap<String, ServerUser>()
    private val nextId = AtomicLong(10000)

    /** A new user (a tourist unless [member] is 1), kept in [users]. */
    fun newUser(udi: String, member: Int = 0): ServerUser {
        val id = nextId.incrementAndGet()
        val user = ServerUser(id = id, user_name = (if (member == 1) "用户" else "游客") + id, member = member, udi = udi,
            invite_code = java.lang.Long.toString(id, 36).uppercase())
        users[user.token] = user
        return user
    }

    /** The token of [req] (header Authorization, "Bearer " removed), or "". */
    fun tokenOf(req: Req): String {
        val header = req.headers.entries.firstOrNull { it.key.equals("Authorization", ignoreCase = true) }?.value ?: ""
        return header.removePrefix("Bearer ").trim()
    }

    /** The user of [req]'s token, or null. */
    fun userOf(req: Req): ServerUser? = users[tokenOf(req)]

    /** The user of [req]'s token; an error envelope (401) when there is none. */
    fun requireUser(req: Req): ServerUser = userOf(req) ?: throw ApiError(401, "请先登录")

    fun register() {
        AppServer.on("common/huawei/switchStatus") { mapOf("state" to hwState) }
        AppServer.on("common/login/temp") { req -> newUser(req.param("udi") ?: "") }
        AppServer.on("common/user") { req -> requireUser(req) }
    }

    /** Forgets every user and sets the switch back to 0. */
    fun reset() {
        users.clear()
        hwState = 0
    }
}
