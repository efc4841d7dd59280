/*
 * Binds a day's FoodOptionItem list in the two layouts registered in init: type 0 headers show
 * only the name, and type 1 foods show the name, the step text and an icon.
 */
package com.zm.sport_zy.adapter

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.sport_zy.R
import health.review.assistant.model.FoodOptionItem

/** The food grid of a day: meal headers and foods (icon, name, steps). */
class FoodOptionsAdapter : BaseMultiItemQuickAdapter<FoodOptionItem, BaseViewHolder>() {
    init {
        addItemType(itemTypeHeader(), R.layout.review_item_food_header)
        addItemType(itemTypeFood(), R.layout.review_item_food)
    }

    override fun convert(holder: BaseViewHolder, item: FoodOptionItem) {
        // Any itemType other than 0 falls to the food branch.
        if (item.itemType == itemTypeHeader()) {
            holder.setText(R.id.item_tv_header, item.foodName)
        } else {
            holder.setText(R.id.item_tv_food_name, item.foodName)
                .setText(R.id.item_tv_food_step, "约${item.stepCount}步")
            // With a null iconResId the image view is not set here.
            item.iconResId?.let { holder.setImageResource(R.id.item_iv_food, it) }
        }
    }

    companion object {
        fun itemTypeHeader(): Int = 0
        fun itemTypeFood(): Int = 1
    }
}
