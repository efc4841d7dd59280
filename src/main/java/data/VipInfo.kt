package data

/** The user's VIP membership (common/user/vip_info): isVip and the end time shown to the user. */
class VipInfo {
    var isVip: Boolean = false
    var time: String = ""

    companion object {
        fun generateNotVipInfo(): VipInfo = VipInfo()
    }
}
