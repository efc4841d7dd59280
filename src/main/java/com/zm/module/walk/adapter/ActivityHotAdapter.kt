/*
 * Renders campaign entries through BaseQuickAdapter using item_activity_list, binding only the
 * image. The base adapter creates holders and calls convert, which loads the entry's image with a
 * center crop and 8dp rounded corners, as a GIF when the URL ends in .gif in any case. No click
 * handling is attached here.
 */
package com.zm.module.walk.adapter

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.common.util.ScreenUtils
import com.zm.module.walk.R
import com.zm.module.walk.data.ActivityEntity

import configs.load

import com.bumptech.glide.load.resource.bitmap.CenterCrop

class ActivityHotAdapter :  BaseQuickAdapter<ActivityEntity, BaseViewHolder>(R.layout.item_activity_list)  {

    override fun convert(holder: BaseViewHolder, item: ActivityEntity) {
        val img = holder.getView<ImageView>(R.id.iv_img)
        img.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        img.load(item.img)
        val options = RequestOptions()
        val corners = RoundedCorners(ScreenUtils.dpToPxInt(8f))
        // The transforms run in the listed order, cropping first and then rounding.
        options.transforms(CenterCrop(), corners)
        if (item.img.endsWith(".gif", true)) {
            val builder = Glide.with(img.context).asGif().load(item.img)
            builder.apply(options)
            builder.into(img)
        } else {
            val builder = Glide.with(img.context).load(item.img)
            builder.apply(options)
            builder.into(img)
        }


    }
}
