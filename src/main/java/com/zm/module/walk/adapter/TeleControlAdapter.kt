/*
 * Binds a list of control features, fetched by type from ControlFeaturesProvider, into
 * icon-and-title items. convert takes one of two paths. The power item goes through the holder's
 * bindItem, whose colours follow its checked flag. Every other item gets a plain title, an icon
 * and a fixed background. Clicks pass the rate check and then reach the optional listener.
 * togglePower flips the flag and redraws the same holder in place, so the listener can update the
 * power item without refreshing the adapter.
 */
package com.zm.module.walk.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.common.util.ClickUtil
import com.zm.module.walk.R

import configs.load

import control.feature.ControlFeatures
import control.feature.ControlFeaturesProvider

/**
 * The type is used only here, to fetch the data list once. If the listener is null, clicks do
 * nothing.
 */
class TeleControlAdapter(
        type: String,
        private var onItemClickListener: ((TeleControlVH, ControlFeatures) -> Unit)? = null
) : BaseQuickAdapter<ControlFeatures, TeleControlAdapter.TeleControlVH>(
        R.layout.item_tele_control, ControlFeaturesProvider.featuresForType(type)) {


    override fun convert(helper: TeleControlVH, item: ControlFeatures) {
        // The power item is recognised by its icon resource and not by any flag, so any item using
        // ic_home_power takes the checked-aware path.
        if (item.iconRes == R.drawable.ic_home_power) {
            helper.bindItem(item)
        } else {
            helper.title.setText(item.titleRes)
            val draw = ContextCompat.getDrawable(helper.title.context, item.iconRes)
            draw?.let { helper.icon.load(it) }
            helper.itemView.setBackgroundResource(R.drawable.bg_item_dp5)
        }
        // The listener runs only when ClickUtil.isClickAllowed() returns true. It receives the holder
        // so it can call togglePower.
        helper.itemView.setOnClickListener {
            if (ClickUtil.isClickAllowed()) {
                onItemClickListener?.invoke(helper, item)
            }
        }
    }

    inner class TeleControlVH(itemView: View) : BaseViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_icon)
        val title: TextView = itemView.findViewById(R.id.tv_txt)

        // Power item: white text and icon when checked, accent colours otherwise
        fun bindItem(item: ControlFeatures) {
            val color = if (item.checked) Color.WHITE else ContextCompat.getColor(title.context, R.color.colorAccent)
            title.setText(item.titleRes)
            title.setTextColor(color)
            val draw = ContextCompat.getDrawable(title.context, item.iconRes)
            draw?.let {
                it.setTint(color)
                icon.load(it)
            }
            // The fill is changed only when the background is a GradientDrawable: colorAccent when
            // checked, colorAccentF when not. Any other background is left as it is.
            if (itemView.background is GradientDrawable) {(itemView.background as GradientDrawable).setColor(if (item.checked) ContextCompat.getColor(title.context, R.color.colorAccent) else ContextCompat.getColor(title.context, R.color.colorAccentF))}
        }

        /**
         * Does nothing for items other than the power item. For the power item it changes the item
         * object itself, so the new checked state is still there when the row is bound again.
         */
        fun togglePower(item: ControlFeatures) {
            if (item.iconRes == R.drawable.ic_home_power) {
                item.checked = !item.checked
                bindItem(item)
            }
        }
    }

}
