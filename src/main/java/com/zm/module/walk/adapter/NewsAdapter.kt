/*
 * Shows a mixed feed of news items and ad views in one list. Three view types are registered, each
 * with its own layout. convert dispatches on the holder's view type to a bind helper that casts
 * the item to the matching entity class. News rows set their text, load images with Glide, and on
 * a tap record a click tagged with pageName and open the item's url in the x5page route. Ad rows
 * move a prepared View into their frame.
 */
package com.zm.module.walk.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.common.router.KueRouter
import com.zm.module.walk.R
import com.zm.module.walk.data.AdViewEntity
import com.zm.module.walk.data.NewsAdBaseEntity
import com.zm.module.walk.data.NewsListEntity

import app.reminder.ActionTracker

class NewsAdapter(val pageName: String): BaseMultiItemQuickAdapter<NewsAdBaseEntity, BaseViewHolder>() {

    /**
     * Type 0 is a single-image news row, 1 a multi-image row and 2 an ad; these numbers must match
     * the view type each item gets from the base adapter and the branches in convert.
     */
    init {
        addItemType(0, R.layout.item_news_list_single_img)
        addItemType(1, R.layout.item_news_list_multi_img)
        addItemType(2, R.layout.item_news_ad)
    }

    /**
     * With no ad view, both the frame and the divider line are GONE, so they take no space in the
     * row.
     */
    private fun bindAdView(helper: BaseViewHolder, item: AdViewEntity) {
        val adFrame = helper.getView<FrameLayout>(R.id.frame_ad)
        val line = helper.getView<TextView>(R.id.line)
        if (item.adView == null) {
            adFrame.visibility = View.GONE
            line.visibility = View.GONE
        } else {
            adFrame.visibility = View.VISIBLE
            line.visibility = View.VISIBLE
            // A recycled frame may still hold an earlier ad, so it is emptied before the new one
            // is added.
            adFrame.removeAllViews()
            // A View can have only one parent and addView throws if it already has one, so the ad
            // is first detached from wherever it was shown before.
            item.adView?.let {
                (it.parent as? ViewGroup)?.removeView(it)
                adFrame.addView(it)
            }
        }
    }

    private fun bindSingleImgNews(helper: BaseViewHolder, item: NewsListEntity) {
        helper.getView<TextView>(R.id.tv_title1).text = item.title
        helper.getView<TextView>(R.id.tv_source1).text = item.source
        helper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActionTracker.recordAction(
                    "user_action",
                    listOf("null", "${pageName}_news_click", "null", "null")
                )
                KueRouter.push("/module_task/x5page",
                    mapOf("url" to item.url, "title" to item.title, "show_toolbar" to true))
            }
        })
        // Only the first image is used. With an empty list, the ImageView is cleared.
        if (item.content_img_list.isNotEmpty()) {
            Glide.with(context).load(item.content_img_list[0]).into(helper.getView<ImageView>(R.id.iv_image1))
        } else {
            Glide.with(context).clear(helper.getView<ImageView>(R.id.iv_image1))
        }
    }

    private fun bindMultiImgNews(helper: BaseViewHolder, item: NewsListEntity) {
        helper.getView<TextView>(R.id.tv_title2).text = item.title
        helper.getView<TextView>(R.id.tv_source2).text = item.source
        // For a list of two URLs, slots 1 and 2 load and slot 3 is cleared. With an empty list,
        // none of the three image views is loaded or cleared here.
        if (item.content_img_list.isNotEmpty()) {
            Glide.with(context).load(item.content_img_list[0]).into(helper.getView<ImageView>(R.id.iv_img1))
            // Loads up to three images. Slots beyond the list size are cleared.
            if (item.content_img_list.size > 1) {
                Glide.with(context).load(item.content_img_list[1]).into(helper.getView<ImageView>(R.id.iv_img2))
            } else {
                Glide.with(context).clear(helper.getView<ImageView>(R.id.iv_img2))
            }
            if (item.content_img_list.size > 2) {
                Glide.with(context).load(item.content_img_list[2]).into(helper.getView<ImageView>(R.id.iv_img3))
            } else {
                Glide.with(context).clear(helper.getView<ImageView>(R.id.iv_img3))
            }
        }
        helper.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                ActionTracker.recordAction("user_action", listOf("null", "${pageName}_news_click", "null", "null"))
                KueRouter.push("/module_task/x5page",
                    mapOf("url" to item.url, "title" to item.title, "show_toolbar" to true))
            }
        })
    }

    override fun convert(helper: BaseViewHolder, item: NewsAdBaseEntity) {
        // The casts rely on types 0 and 1 holding NewsListEntity and type 2 holding AdViewEntity;
        // a mismatch throws ClassCastException, and any other type binds nothing.
        when (helper.itemViewType) {
            0 -> {
                bindSingleImgNews(helper, item as NewsListEntity)
            }
            1 -> {
                bindMultiImgNews(helper, item as NewsListEntity)
            }
            2 -> {
                bindAdView(helper, item as AdViewEntity)
            }
        }
    }
}
