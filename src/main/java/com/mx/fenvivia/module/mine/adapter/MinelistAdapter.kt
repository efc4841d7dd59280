/*
 * Renders the fixed list into item_mine_list rows. A field left at its default hides its part of
 * the row or clears its text, so a reused holder never keeps the previous row's icon, image or
 * right text. The listener is read at click time, so setting it after rows are bound still takes
 * effect.
 */
package com.mx.fenvivia.module.mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mx.fenvivia.module.mine.R
import com.mx.fenvivia.module.mine.model.MinelistEntity
import com.zm.common.adapter.OnItemClickListener
import com.zm.common.router.KueRouter
import configs.load

/**
 * 我的页面 / 个人中心的菜单列表。点击一行：设置了监听时交给监听，否则打开该行的 router（带 map 参数）。
 */
class MinelistAdapter(private val list: List<MinelistEntity>, private val router: KueRouter) :
    RecyclerView.Adapter<MinelistAdapter.Holder>() {

    private var listener: OnItemClickListener<MinelistEntity>? = null

    fun setOnItemClickListener(listener: OnItemClickListener<MinelistEntity>) {
        this.listener = listener
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a missing view id fail when the holder is built rather than later, during
         * binding.
         */
        val icon: ImageView = view.findViewById<ImageView>(R.id.iv_icon)!!
        val title: TextView = view.findViewById<TextView>(R.id.tv_title)!!
        val rightText: TextView = view.findViewById<TextView>(R.id.tv_right)!!
        val rightImg: ImageView = view.findViewById<ImageView>(R.id.iv_right)!!
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_mine_list, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = list[position]
        holder.title.text = item.title
        // An icon of 0 means no drawable: the view is hidden and setImageResource is skipped.
        holder.icon.visibility = if (item.icon != 0) View.VISIBLE else View.GONE
        if (item.icon != 0) holder.icon.setImageResource(item.icon)
        // Null text becomes empty rather than leaving the text of a recycled row.
        holder.rightText.text = item.rightText ?: ""
        holder.rightImg.visibility = if (item.rightImg.isNullOrEmpty()) View.GONE else View.VISIBLE
        if (!item.rightImg.isNullOrEmpty()) holder.rightImg.load(item.rightImg)
        // With no listener and a null router, the click does nothing. A null map is pushed as an
        // empty map.
        holder.itemView.setOnClickListener { view ->
            val l = listener
            if (l != null) {
                // The position is taken at click time and can be RecyclerView.NO_POSITION while
                // the row is being removed.
                l.onItemClick(item, view, holder.adapterPosition)
            } else {
                item.router?.let { router.push(it, item.map ?: emptyMap()) }
            }
        }
    }
}
