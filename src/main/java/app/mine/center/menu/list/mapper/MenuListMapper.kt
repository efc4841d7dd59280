/*
 * Turns a user into the personal centre's five rows in a fixed order, filling each right-hand side
 * from the user or the bind state.
 */
package app.mine.center.menu.list.mapper

import com.mx.fenvivia.module.mine.model.MinelistEntity
import configs.Constants
import data.UserInfoEntity

/**
 * 个人中心的列表：头像、昵称、用户ID、手机号、微信（第 0 行头像，第 4 行微信，MyCenterFragment 按下标更新）。
 */
object MenuListMapper {
    fun map(user: UserInfoEntity): List<MinelistEntity> = listOf(
        row("头像") { rightImg = user.head_img },
        row("昵称") { rightText = user.user_name ?: "" },
        row("用户ID") { rightText = user.id.toString() },
        row("手机号") { rightText = if (Constants.BIND_PHONE.isEmpty()) "未绑定" else Constants.BIND_PHONE },
        row("微信") { rightText = if (Constants.BIND_WX.isEmpty()) "未绑定" else "已绑定" }
    )

    /**
     * Sets the title first, then runs the block on the new entry to fill its right-hand text or
     * image.
     */
    private fun row(title: String, fill: MinelistEntity.() -> Unit) =
        MinelistEntity().also { it.title = title; it.fill() }
}
