package data

/**
 * The user as the server sends it (common/user, common/login/...) and as UserDatabaseHelper stores it.
 * member: 1 = a logged-in member, 0 = a tourist (temporary account). online: 1 = the current user.
 * deleted: 1 when the server has the account as deleted.
 */
class UserInfoEntity() : BaseEntity() {
    var id: Long = 0
    var user_name: String? = null
    var head_img: String? = null
    var token: String? = null
    var sex: Int = 0
    var invite_code: String? = null
    var member: Int = 0
    var online: Int = 0
    var deleted: Int = 0
    var need_bind_phone: Boolean = false

    /** Set on the local copy after the user deleted the account. */
    var delete: Boolean = false

    val isDelete: Boolean get() = delete

    /** A member (not a tourist) is logged in. */
    val isLogin: Boolean get() = member == 1

    constructor(user_name: String?, head_img: String?, token: String?) : this() {
        this.user_name = user_name
        this.head_img = head_img
        this.token = token
    }
}
