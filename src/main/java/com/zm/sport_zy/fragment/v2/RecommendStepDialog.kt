/*
 * A dialog filled through setters before it is shown. onViewCreated reads the icon, name and step
 * count into the layout, and confirm passes the step count to the onConfirm block before
 * dismissing.
 */
package com.zm.sport_zy.fragment.v2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import com.zm.sport_zy.R

/** Shows a food with the steps recommended for it; confirm hands those steps to the host and closes. */
class RecommendStepDialog : DialogFragment() {
    /**
     * 0 means no icon, so the layout's own image stays.
     */
    private var foodIconResId = 0
    private var foodName = ""
    private var recommendStepCount = 0
    /**
     * Defaults to doing nothing, so confirming without setOnConfirm just closes the dialog.
     */
    private var onConfirm: (Int) -> Unit = {}

    /**
     * These setters take effect only if called before onViewCreated; later calls change the fields
     * but not the shown views.
     */
    fun setFoodIconResId(@DrawableRes resId: Int) { foodIconResId = resId }
    fun setFoodName(name: String) { foodName = name }
    fun setRecommendStepCount(count: Int) { recommendStepCount = count }
    fun setOnConfirm(block: (Int) -> Unit) { onConfirm = block }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.review_dialog_recommend_step, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (foodIconResId != 0) view.findViewById<ImageView>(R.id.rsd_iv_food).setImageResource(foodIconResId)
        view.findViewById<TextView>(R.id.rsd_tv_food_name).text = foodName
        // A count of 1200 reads "推荐步数：1200步".
        view.findViewById<TextView>(R.id.rsd_tv_step).text = "推荐步数：${recommendStepCount}步"
        view.findViewById<TextView>(R.id.rsd_tv_confirm).setOnClickListener {
            onConfirm(recommendStepCount)
            dismissAllowingStateLoss()
        }
        // Cancel closes without calling onConfirm.
        view.findViewById<TextView>(R.id.rsd_tv_cancel).setOnClickListener { dismissAllowingStateLoss() }
    }

    companion object {
        fun newInstance(): RecommendStepDialog = RecommendStepDialog()
    }
}
