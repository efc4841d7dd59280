/*
 * Shows a week of DateItem cells and highlights one position, which starts at the index
 * RecommendRepository reports for today.
 */
package com.zm.sport_zy.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.sport_zy.R
import health.review.assistant.model.DateItem
import health.review.assistant.repository.RecommendRepository

/** The week strip: weekday and day of month; the selected day (today at first) is highlighted. */
class WeekDateAdapter : BaseQuickAdapter<DateItem, BaseViewHolder>(R.layout.review_item_week_date) {
    private var selected = RecommendRepository.getCurrentDayIndex()

    /**
     * Both the old and the new position are redrawn so the highlight moves: going from 3 to 5
     * rebinds cells 3 and 5, and picking the same position rebinds it twice.
     */
    fun setSelectedPosition(position: Int) {
        val old = selected
        selected = position
        notifyItemChanged(old)
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: DateItem) {
        val isSelected = holder.adapterPosition == selected
        // Today shows "今" in place of its weekday, whether or not it is selected.
        holder.setText(R.id.item_tv_week, if (item.isToday) "今" else item.weekDay)
            .setText(R.id.item_tv_day, item.dayOfMonth.toString())
            .setTextColor(R.id.item_tv_day, if (isSelected) Color.WHITE else Color.parseColor("#333333"))
            .setBackgroundResource(R.id.item_tv_day, if (isSelected) R.drawable.d_bg_date_selected else R.drawable.d_bg_date_normal)
    }
}
