/*
 * Filled from the feedback list response; list defaults to empty and time to 0.
 */
package com.mx.fenvivia.module.mine.model

/**
 * 已提交的意见反馈列表。
 */
class FeedBackListEntity {
    var list: List<FeedBack> = emptyList()

    class FeedBack {
        var content: String? = null
        var way: String? = null
        var imgUrl: String? = null
        var time: Long = 0
    }
}
