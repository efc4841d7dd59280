/*
 * Every field starts unset. An icon of 0 and null texts or image hide those parts in
 * MinelistAdapter.
 */
package com.mx.fenvivia.module.mine.model

/**
 * 我的页面 / 个人中心列表的一行：标题、图标、右侧文字或图片，点击时打开 router（带 map 参数）。
 */
class MinelistEntity {
    var title: String? = null
    var router: String? = null
    var map: Map<String, String>? = null
    var icon: Int = 0
    var rightImg: String? = null
    var rightText: String? = null
}
