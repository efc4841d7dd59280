/*
 * RecyclerView that watches vertical swipes in dispatchTouchEvent. On down it records the touch
 * point. On an upward move of at least 10 px, while its top on screen is still below the dp_98
 * height, it lets the parent intercept touches again.
 */
package com.zm.module.walk.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

import com.zm.module.walk.R

import kotlin.math.abs

class MyRecyclerView : RecyclerView {

    private var downX: Float = 0f
    private var downY: Float = 0f

    constructor(context: Context) : super(context)

    constructor(context: Context, attributes: AttributeSet?) : super(context, attributes)

    constructor(context: Context, attributes: AttributeSet?, defStyle: Int) : super(context, attributes, defStyle)


    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return super.dispatchTouchEvent(ev)
        }

        // Threshold in pixels, rounded up from dp_98. It is compared with the view's top y on
        // screen.
        val minHeight = kotlin.math.ceil(context.resources.getDimension(R.dimen.dp_98).toDouble()).toInt()
        val locationArr = IntArray(2)
        // locationArr[1] holds the view's top y in screen pixels.
        this.getLocationOnScreen(locationArr)

        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }

            MotionEvent.ACTION_MOVE -> {
                val offsetY = ev.y - downY
                // A vertical move under 10 px goes straight to onTouchEvent. This skips normal
                // dispatch and the parent check below.
                if (abs(offsetY) < 10) return super.onTouchEvent(ev)

                // Swiping up while the list still sits below the dp_98 offset: let the parent intercept again
                if (minHeight < locationArr[1] && offsetY < 0) {
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

}
