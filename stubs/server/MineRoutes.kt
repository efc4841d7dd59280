/*
 * Part of the stand-in app server (see AppServer.kt): the mine module's paths - phone and WeChat login,
 * the SMS code, binding a phone or WeChat, account deletion, VIP info, feedback, the contact QQ and the
 * invitation reward - and a stand-in for WeChat's OAuth token exchange (api.weixin.qq.com
 * sns/oauth2/access_token). Users are CommonRoutes' users; this object keeps the rest of the state.
 * Billing stays unpaid: vip_info answers not-VIP unless a test calls markVip.
 */
package server

import okhttp3.mockwebserver.MockResponse
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

object MineRoutes {
    /** The SMS code last issued for each phone (tests read it with [smsCode]). */
    private val smsCodes = ConcurrentHashMap<String, String>()

    /** WeChat OAuth: unused codes -> used; access token -> open id. */
    private val usedWxCodes = ConcurrentHashMap.newKeySet<String>()
    private val wxAccessTokens = ConcurrentHashMap<String, String>()

    /** open id -> id of the user it is bound to. */
    private val wxBound = ConcurrentHashMap<String, Long>()

    /** id of a paying user -> end time of the membership. */
    private val vips = ConcurrentHashMap<Long, String>()

    class Feedback(val uid: Long, val content: String, val way: String, val imgUrl: String, val time: Long)

    val feedbacks = CopyOnWriteArrayList<Feedback>()
    val invitations = CopyOnWriteArrayList<Pair<Long, String>>()

    /** The contact answered by common/getContactQQ. */
    @Volatile
    var contactQQ = "qq:123456789"

    private val seq = AtomicLong(1000)

    /** The SMS code issued for [phone], or null when none was sent. */
    fun smsCode(phone: String): String? = smsCodes[phone]

    /** The open id the stand-in WeChat gives for the auth [code]. */
    fun openIdFor(code: String): String = "oid_$code"

    /** Marks the user with this id or token as a paid VIP (for tests only). */
    fun markVip(uidOrToken: String, until: String = "2099-12-31") {
        val user = CommonRoutes.users[uidOrToken] ?: CommonRoutes.users.values.firstOrNull { it.id.toString() == uidOrToken }
            ?: throw IllegalArgumentException("no such user: $uidOrToken")
        vips[user.id] = until
    }

    private fun userById(id: Long): ServerUser? = CommonRoutes.users.values.firstOrNull { it.id == id }

    private fun checkCode(req: Req): String {
        val phone = req.param("phone") ?: ""
        val code = req.param("code") ?: ""
        if (phone.length != 11) throw ApiError(1001, "手机号格式错误")
        if (code.isEmpty() || smsCodes[phone] != code) throw ApiError(1002, "验证码错误")
        smsCodes.remove(phone)
        return phone
    }

    private fun checkWx(req: Req): String {
        val openId = req.param("open_id") ?: ""
        if (openId.isEmpty() || wxAccessTokens[req.param("access_token") ?: ""] != openId) throw ApiError(1003, "微信授权无效")
        return openId
    }

    fun register() {
        AppServer.onRaw("sns/oauth2/access_token") { req ->
            val code = req.param("code") ?: ""
            val body = when {
                code.isEmpty() -> """{"errcode":40029,"errmsg":"invalid code"}"""
                !usedWxCodes.add(code) -> """{"errcode":40163,"errmsg":"code been used"}"""
                else -> {
                    val token = "wxat_${seq.incrementAndGet()}"
                    wxAccessTokens[token] = openIdFor(code)
                    """{"access_token":"$token","expires_in":7200,"refresh_token":"r$token","openid":"${openIdFor(code)}","scope":"snsapi_userinfo"}"""
                }
            }
            MockResponse().setHeader("Content-Type", "application/json").setBody(body)
        }

        AppServer.on("common/send_code_check") { req ->
            val phone = req.param("phone") ?: ""
            if (phone.length != 11 || !phone.all { it.isDigit() }) throw ApiError(1001, "手机号格式错误")
            smsCodes[phone] = (1000 + Math.floorMod(seq.incrementAndGet() * 7919, 9000L)).toString()
            emptyMap<String, Any>()
        }

        AppServer.on("common/login/phone") { req ->
            val phone = checkCode(req)
            // an active account of this phone, else a deleted one (answered with deleted 1), else a new member
            CommonRoutes.users.values.firstOrNull { it.phone == phone && it.deleted == 0 && it.member == 1 }
                ?: CommonRoutes.users.values.firstOrNull { it.phone == phone && it.deleted == 1 }
                ?: CommonRoutes.newUser(req.param("udi") ?: "", member = 1).also { it.phone = phone }
        }

        AppServer.on("common/login/wx") { req ->
            val openId = checkWx(req)
            val user = wxBound[openId]?.let { userById(it) }
                ?: CommonRoutes.newUser(req.param("udi") ?: "", member = 1).also {
                    it.user_name = "微信用户${it.id}"
                    it.head_img = "https://h5.app.example/head/${it.id}.png"
                    wxBound[openId] = it.id
                }
            user
        }

        AppServer.on("common/bind/phone") { req ->
            val user = CommonRoutes.requireUser(req)
            val phone = checkCode(req)
            if (CommonRoutes.users.values.any { it.phone == phone && it.id != user.id && it.deleted == 0 }) throw ApiError(1004, "该手机号已绑定其他账号")
            user.phone = phone
            AppServer.envelope(0, "绑定成功", user)
        }

        AppServer.on("common/bind/wx") { req ->
            val user = CommonRoutes.requireUser(req)
            val openId = checkWx(req)
            val owner = wxBound[openId]
            if (owner != null && owner != user.id && userById(owner)?.deleted == 0) throw ApiError(1005, "该微信已绑定其他账号")
            wxBound[openId] = user.id
            if (user.head_img.isEmpty()) user.head_img = "https://h5.app.example/head/${user.id}.png"
            user
        }

        AppServer.on("common/user/delete") { req ->
            val user = CommonRoutes.requireUser(req)
            user.deleted = 1
            user.member = 0
            CommonRoutes.users.remove(user.token)
            CommonRoutes.users["deleted_${user.token}"] = user
            CommonRoutes.newUser(req.param("udi") ?: user.udi)
        }

        AppServer.on("common/user/vip_info") { req ->
            val user = CommonRoutes.requireUser(req)
            val until = vips[user.id]
            mapOf("isVip" to (until != null), "time" to (until ?: ""))
        }

        AppServer.on("common/feedback/save") { req ->
            val user = CommonRoutes.requireUser(req)
            val content = req.param("content") ?: ""
            if (content.isEmpty()) throw ApiError(1006, "反馈内容不能为空")
            feedbacks.add(Feedback(user.id, content, req.param("way") ?: "", req.param("img_url") ?: "", System.currentTimeMillis()))
            emptyMap<String, Any>()
        }

        AppServer.on("common/feedback/list") { req ->
            val user = CommonRoutes.requireUser(req)
            mapOf("list" to feedbacks.filter { it.uid == user.id }.map {
                mapOf("content" to it.content, "way" to it.way, "imgUrl" to it.imgUrl, "time" to it.time)
            })
        }

        AppServer.on("common/getContactQQ") { contactQQ }

        AppServer.on("userInvitation/invitationOtherUser") { req ->
            val user = CommonRoutes.requireUser(req)
            val code = req.param("invitation_code") ?: ""
            val inviter = CommonRoutes.users.values.firstOrNull { it.invite_code == code && it.id != user.id }
                ?: throw ApiError(1007, "邀请码无效")
            if (invitations.any { it.first == user.id }) throw ApiError(1008, "已填写过邀请码")
            invitations.add(user.id to inviter.invite_code)
            emptyMap<String, Any>()
        }
    }

    /** Forgets codes, bindings, VIPs and feedback. */
    fun reset() {
        smsCodes.clear(); usedWxCodes.clear(); wxAccessTokens.clear(); wxBound.clear(); vips.clear()
        feedbacks.clear(); invitations.clear(); contactQQ = "qq:123456789"
    }
}
