/*
 * Handles a tap on a banner page. With a non-empty link, it starts a download through
 * DownloadEntrance using the image view's context and records two tracking events keyed by the
 * entry's campaign_id. With an empty link, it only shows a toast.
 */
package com.zm.module.walk.adapter

import android.view.View
import android.widget.ImageView

import com.zm.common.util.ToastUtils
import com.zm.module.walk.data.ActivityEntity

import app.reminder.ActionTracker
import app.tracking.EventTracker

import utils.download.DownloadEntrance

class PageItemClickListener constructor(
    val link: String,
    val imageView: ImageView,
    val entity: ActivityEntity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (link.isNotEmpty()) {
            imageView.context?.let {
                DownloadEntrance().startDownload(it, 5, link, "", "", 0)
            }
            ActionTracker.recordAction(
                "user_action",
                listOf("ddhd", "ddhd_click_" + entity.campaign_id, "null", "null")
            )
            EventTracker.trackSimple("dd_c_" + entity.campaign_id)
        } else {
            ToastUtils.toast("精心准备中，敬请期待~")
        }
    }
}
