/*
 * Watches touches without consuming them: the down point is saved, and an up within touch slop of
 * it calls the listener.
 */
package component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ScrollView
import kotlin.math.abs

/** A ScrollView that reports where a tap (a touch that did not scroll) landed, in view coordinates. */
class XYScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ScrollView(context, attrs, defStyleAttr) {

    interface OnClickXYListener {
        fun onClickXY(x: Int, y: Int)
    }

    private var listener: OnClickXYListener? = null
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f

    fun setOnClickXYListenr(listener: OnClickXYListener) {
        this.listener = listener
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> { downX = ev.x; downY = ev.y }
            MotionEvent.ACTION_UP -> if (abs(ev.x - downX) < touchSlop && abs(ev.y - downY) < touchSlop) {
                // scrollY is added so y is in the scrolled content: a tap at y 100 with scrollY
                // 400 reports 500, and x gets no scrollX.
                listener?.onClickXY(ev.x.toInt(), ev.y.toInt() + scrollY)
            }
        }
        // Each event still goes on to ScrollView, so scrolling and child clicks keep working.
        return super.dispatchTouchEvent(ev)
    }
}
