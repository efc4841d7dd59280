package com.zm.module.walk.data

import android.view.View
import com.chad.library.adapter.base.entity.MultiItemEntity

/** A row of the news feed: 0 single-image news, 1 multi-image news, 2 an ad slot. */
abstract class NewsAdBaseEntity : MultiItemEntity

/** A news item; more than one image makes it a multi-image row. */
class NewsListEntity(
    val title: String = "",
    val source: String = "",
    val url: String = "",
    val content_img_list: List<String> = emptyList()
) : NewsAdBaseEntity() {
    override val itemType: Int get() = if (content_img_list.size > 1) 1 else 0
}

/** An ad slot; a null view hides the slot. */
class AdViewEntity(val adView: View?) : NewsAdBaseEntity() {
    override val itemType: Int get() = 2
}
