package health.review.assistant.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A row of the food grid: a header (foodName is the meal's title) or a food with its icon and recommended steps. */
class FoodOptionItem(
    override val itemType: Int,
    val foodName: String,
    val iconResId: Int? = null,
    val stepCount: Int = 0
) : MultiItemEntity
