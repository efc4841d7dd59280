package health.review.assistant.repository

import com.zm.sport_zy.R
import com.zm.sport_zy.adapter.FoodOptionsAdapter
import health.review.assistant.model.DateItem
import health.review.assistant.model.FoodOptionItem
import java.util.Calendar

/**
 * The sport assistant's data, kept in code: the current week (Monday first), and for each day of it a few foods
 * per meal with the steps that burn them. Day index 0..6 is the position in getWeekDates().
 */
object RecommendRepository {
    private const val RECOMMEND_STEP_COUNT = 6000
    private val weekDays = listOf("一", "二", "三", "四", "五", "六", "日")
    private val meals = listOf("早餐", "午餐", "晚餐")
    private val foods = listOf(
        Triple("鸡蛋", R.drawable.d_food_egg, 1100),
        Triple("牛奶", R.drawable.d_food_milk, 1800),
        Triple("全麦面包", R.drawable.d_food_bread, 2400),
        Triple("米饭", R.drawable.d_food_rice, 3500),
        Triple("鸡胸肉", R.drawable.d_food_chicken, 2600),
        Triple("西兰花", R.drawable.d_food_broccoli, 500),
        Triple("苹果", R.drawable.d_food_apple, 1300),
        Triple("燕麦粥", R.drawable.d_food_oatmeal, 1600),
        Triple("三文鱼", R.drawable.d_food_salmon, 3000)
    )

    fun getRecommendStepCount(): Int = RECOMMEND_STEP_COUNT

    /** Today's position in the week strip (Monday = 0). */
    fun getCurrentDayIndex(): Int = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7

    fun getWeekDates(): MutableList<DateItem> {
        val today = getCurrentDayIndex()
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -today) }
        return MutableList(7) { i ->
            DateItem(weekDays[i], day.get(Calendar.DAY_OF_MONTH), i == today).also { day.add(Calendar.DAY_OF_MONTH, 1) }
        }
    }

    /** The food grid of day [dayIndex]: each meal's header followed by its three foods (the menu turns with the day). */
    fun getFoodOptions(dayIndex: Int): MutableList<FoodOptionItem> {
        val list = mutableListOf<FoodOptionItem>()
        meals.forEachIndexed { m, meal ->
            list.add(FoodOptionItem(FoodOptionsAdapter.itemTypeHeader(), meal))
            for (f in 0 until 3) {
                val (name, icon, steps) = foods[(dayIndex + m * 3 + f) % foods.size]
                list.add(FoodOptionItem(FoodOptionsAdapter.itemTypeFood(), name, icon, steps))
            }
        }
        return list
    }
}
