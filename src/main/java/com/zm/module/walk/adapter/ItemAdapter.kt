/*
 * Binds settings-style rows from layout_setting. Each row gets an optional icon, its title and no
 * background, and a tap passes the row's ItemData to the listener given at construction.
 */
package com.zm.module.walk.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.module.walk.R

import configs.load

import control.feature.ItemData

class ItemAdapter (mList: MutableList<ItemData>, private val listener: (ItemData) -> Unit) :
    BaseQuickAdapter<ItemData, ItemAdapter.VH>(R.layout.layout_setting, mList) {

    override fun convert(helper: VH, item: ItemData) {
        // The icon is shown only when iconRes is a resource id; zero (brand rows) hides it.
        if (item.iconRes <= 0) {
            helper.icon.visibility = View.GONE
        } else {
            helper.icon.visibility = View.VISIBLE
            helper.icon.load(item.iconRes)
        }
        helper.title.text = item.title
        // The background is cleared on every bind, so whatever the layout sets is not shown.
        helper.itemView.run {
            background = null
        }
        helper.itemView.setOnClickListener { listener(item) }
    }

    /**
     * Caches the icon, title and divider views once per holder so that convert does not search the
     * row on each bind.
     */
    inner class VH(itemView: View) : BaseViewHolder(itemView) {

        val icon: ImageView = itemView.findViewById(R.id.icon_list)
        val title: TextView = itemView.findViewById(R.id.text_title)
        val divider: View = itemView.findViewById(R.id.view)
    }
}
