/*
 * Binds a fixed list of campaign entries to RecyclerView rows. Each row shows a rounded,
 * center-cropped image, loaded as an animated GIF when the URL ends in .gif. A tap either starts a
 * download of the entry's link and records two tracking events, or shows a toast when the link is
 * empty. Rows are inflated from item_activity_list and wrapped in ActivityViewHolder, whose cached
 * image view every bind reuses.
 */
package com.zm.module.walk.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.zm.common.util.ScreenUtils
import com.zm.common.util.ToastUtils
import com.zm.module.walk.R
import com.zm.module.walk.data.ActivityEntity

import configs.load

import com.bumptech.glide.load.resource.bitmap.CenterCrop

import utils.download.DownloadEntrance

import app.tracking.EventTracker
import app.reminder.ActionTracker

class ActivityAdapter(val data: List<ActivityEntity>) : RecyclerView.Adapter<ActivityViewHolder>() {

    override fun onBindViewHolder(holder: ActivityViewHolder, position: Int) {
        holder.img.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        holder.img.load(data[position].img)

        val img = data[position].img
        val options = RequestOptions()
        // CenterCrop is listed before the corners, so the 8dp rounding is applied to the
        // already-cropped bitmap and the corners stay visible at the view's edges.
        val corners = RoundedCorners(ScreenUtils.dpToPxInt(8f))
        options.transforms(CenterCrop(), corners)
        // The suffix check ignores case, so both "a.gif" and "a.GIF" take the GIF branch.
        if (img.endsWith(".gif", true)) {
            val builder = Glide.with(holder.img.context).asGif().load(img)
            builder.apply(options)
            builder.into(holder.img)
        } else {
            val builder = Glide.with(holder.img.context).load(img)
            builder.apply(options)
            builder.into(holder.img)
        }

        val link = data[position].link

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (link.isNotEmpty()) {
                    holder.itemView.context?.let { DownloadEntrance().startDownload(it, 5, link, "", "", 0) }
                    ActionTracker.recordAction(
                        "user_action",
                        listOf("ddhd", "ddhd_click_" + data[position].campaign_id, "null", "null")
                    )
                    EventTracker.trackSimple("dd_c_" + data[position].campaign_id)
                } else {
                    ToastUtils.toast("精心准备中，敬请期待~")
                }
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActivityViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout's params resolve against it.
        val holder = LayoutInflater.from(parent.context).inflate(R.layout.item_activity_list, parent, false)
        return ActivityViewHolder(holder)

    }

    override fun getItemCount(): Int {
        return data.size
    }
}
