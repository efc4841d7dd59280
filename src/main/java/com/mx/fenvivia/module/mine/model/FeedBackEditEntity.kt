package com.mx.fenvivia.module.mine.model

/**
 * 意见反馈提交结果：action 1 = 图片已上传（imgpath 显示，imgUrl 提交用），2 = 提交成功，关闭页面。
 */
class FeedBackEditEntity(
    var action: Int = 0,
    var imgpath: String? = null,
    var imgUrl: String = ""
)
