/*
 * Shows a stored daily step total, a grid of week dates and a grid of food options for the chosen
 * day. Tapping a food opens a recommendation dialog, and confirming it adds steps to the total.
 * The step total lives in stepCount and is saved in preferences under "review_step_record", so
 * onViewCreated and the confirm callback both read and write the same value. A user agreement
 * dialog is queued into the "main" dialog pool, which onViewCreated starts, unless a preference
 * flag is already set.
 */
package com.zm.sport_zy.fragment.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.edit
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zm.common.BaseActivity
import com.zm.common.BaseFragment
import com.zm.common.Kue
import com.zm.common.util.DialogPool
import com.zm.common.util.DialogPoolManager
import com.zm.module.walk.component.UserAgreementDialog
import com.zm.sport_zy.R
import com.zm.sport_zy.adapter.FoodOptionsAdapter
import com.zm.sport_zy.adapter.WeekDateAdapter
import com.zm.sport_zy.fragment.ZyMainFragment
import configs.H5
import configs.getSp
import health.review.assistant.model.DateItem
import health.review.assistant.repository.RecommendRepository
import timber.log.Timber

/**
 * 运动减肥小助手
 *
 */
class SportAssistantFragment : BaseFragment() {
    /**
     * Loaded from preferences in onViewCreated and raised by each confirmed recommendation, so the
     * field and the stored value are kept equal.
     */
    private var stepCount = 0
    /**
     * Created once per fragment and reused; if it is already added, it is dismissed before being
     * queued again.
     */
    private var agreementDialog = UserAgreementDialog.newInstance()
    private  val recommendDialog = RecommendStepDialog.newInstance()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.review_sport_assistant_fragment, container, false)
    }


    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        showUserAgreementDialog()
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        DialogPoolManager.create("main").start()
        // -1 means no record. Any value of 0 or less, including a stored 0, is replaced by the
        // repository's recommended count, which is then saved. For example, a missing key gives
        // -1, so the recommended count is stored and shown.
        stepCount = getSp(Kue.kue).getInt("review_step_record", -1)
        println("recommendStep  recordStep= $stepCount")
        if (stepCount <= 0) {
            stepCount = RecommendRepository.getRecommendStepCount()
            getSp(Kue.kue).edit { putInt("review_step_record", stepCount) }
        }
        println("recommendStep  recommendStep= $stepCount")


        var foodAdapter = FoodOptionsAdapter()

        // Seven spans, so each row of the date grid holds seven items.
        requireView().findViewById<RecyclerView>(R.id.rsaf_rv_date).layoutManager =
            GridLayoutManager(activity, 7)
        requireView().findViewById<TextView>(R.id.rsaf_tv_step).text = stepCount.toString()

        val weekAdapter = WeekDateAdapter()
        requireView().findViewById<RecyclerView>(R.id.rsaf_rv_date).adapter = weekAdapter

        RecommendRepository
            .apply {
                weekAdapter.setNewData(getWeekDates())
            }
        weekAdapter.setOnItemClickListener(
            DateClickListener(
                weekAdapter,
                foodAdapter
            )
        )

        // The first load uses the current day index, while DateClickListener passes the tapped
        // grid position as the index. Grid positions must therefore line up with the repository's
        // day indices.
        foodAdapter.setNewData(
            RecommendRepository.getFoodOptions(RecommendRepository.getCurrentDayIndex())
        )

        val gridLayoutManager = GridLayoutManager(activity, 3)
        // The lookup reads foodAdapter.data each time it is called, so it follows later setNewData
        // calls. A header takes all 3 spans and starts its own row; each food takes 1 span, so
        // three foods fit on a row.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                val foodItem = foodAdapter.data[position]
                return if (foodItem.itemType == FoodOptionsAdapter.itemTypeHeader()) {
                    3 // 占满一行
                } else {
                    1 // 每个格子占一个单元格
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rsaf_rv_food).adapter = foodAdapter
        requireView().findViewById<RecyclerView>(R.id.rsaf_rv_food).layoutManager =
            gridLayoutManager

        foodAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                val foodItem = foodAdapter.getItem(position)
                // Taps on header rows are ignored.
                if (foodItem.itemType == FoodOptionsAdapter.itemTypeFood()) {

                    if (recommendDialog.isAdded) {
                        recommendDialog.dismissAllowingStateLoss()
                    }
                    // The !! throws if a food item has no icon id.
                    recommendDialog.setFoodIconResId(foodItem.iconResId!!)
                    recommendDialog.setFoodName(foodItem.foodName)
                    // The dialog is given the repository's recommended count, not the current
                    // stepCount.
                    recommendDialog.setRecommendStepCount(RecommendRepository.getRecommendStepCount())

                    // The confirmed step count is added, saved and shown at once. For example, a
                    // total of 3000 plus a confirmed 500 stores and displays 3500.
                    recommendDialog.setOnConfirm { step ->
                        stepCount += step
                        getSp(Kue.kue).edit { putInt("review_step_record", stepCount) }
                        requireView().findViewById<TextView>(R.id.rsaf_tv_step).text =
                            stepCount.toString()
                        println("recommendStep  onConfirm= $stepCount")
                    }
                    // When fragmentManager is null, the dialog is not shown and nothing else
                    // happens.
                    fragmentManager?.let {
                        recommendDialog.show(it, recommendDialog.javaClass.name)
                    }
                }

            }
        })


        requireView().findViewById<TextView>(R.id.tv_bottom_btn_step)
            .setOnClickListener(MainTabSwitchListener)
    }


    /**
     * Holds no reference to the fragment; it works only through the two adapters passed to it.
     */
    class DateClickListener(
        private val weekAdapter: WeekDateAdapter,
        private val foodAdapter: FoodOptionsAdapter
    ) : OnItemClickListener {
        override fun onItemClick(
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            val dateItem: DateItem = weekAdapter.getItem(position) as DateItem
            // Marks the tapped date as selected, then replaces the food list with that day's
            // options.
            weekAdapter.setSelectedPosition(position)

            foodAdapter.setNewData(
                RecommendRepository.getFoodOptions(position)
            )
        }
    }


    private fun showUserAgreementDialog() {
        // Returns early once the flag is true; until then, every first visibility queues the
        // dialog again.
        if (getSp(Kue.kue).getBoolean("isShowedUserAgreement", false)) {
            return
        }
        try {
            if (agreementDialog.isAdded) agreementDialog.dismissAllowingStateLoss()
            agreementDialog.setUserAgreementCallback {
                // Hides the dialog window instead of dismissing it, so the dialog stays added
                // while the linked H5 page is opened.
                agreementDialog.dialog?.hide()
                router.push("/module_mine/index/secrets", mapOf("url" to H5.HW_USER_AGREEMENT))
            }
            agreementDialog.setPrivacyPolicyCallback {
                agreementDialog.dialog?.hide()
                router.push("/module_mine/index/secrets", mapOf("url" to H5.HW_PRIVACE_POLICY))
            }
            kotlin.run {
                // The dialog is not shown directly. It is put into the "main" pool, which decides
                // when it appears.
                fragmentManager?.let {
                    DialogPoolManager.create("main").put(
                        DialogPool.PriorityDialog(
                            agreementDialog,
                            "ZyHealthFragment",
                            it
                        )
                    )
                }
            }
        } catch (e: Throwable) {
            // Any Throwable from setting up or queuing the dialog is only logged at debug level.
            Timber.tag("ZyHealthFragment").d(e)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Walks the fragments of BaseActivity.context and switches any ZyMainFragment to tab 2. If the
     * context or its fragment manager is null, it does nothing.
     */
    object MainTabSwitchListener : View.OnClickListener {
        override fun onClick(v: View?) {
            BaseActivity.context?.supportFragmentManager?.fragments?.forEach { fg ->
                if (fg is ZyMainFragment) {
                    fg.switchTab(2)
                }
            }
        }
    }
}
