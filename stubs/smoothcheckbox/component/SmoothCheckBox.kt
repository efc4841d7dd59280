/* Stands in for the SmoothCheckBox view library (component.SmoothCheckBox) that no registry serves: a plain check box view. */
package component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class SmoothCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var listener: ((SmoothCheckBox, Boolean) -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var isChecked = false
        private set

    init {
        setOnClickListener { setChecked(!isChecked, true) }
    }

    /** Sets the checked state (animate is accepted; this stand-in redraws at once) and reports a change. */
    fun setChecked(checked: Boolean, animate: Boolean) {
        if (checked == isChecked) return
        isChecked = checked
        invalidate()
        listener?.invoke(this, checked)
    }

    fun setOnCheckedChangeListener(l: (SmoothCheckBox, Boolean) -> Unit) {
        listener = l
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = if (isChecked) Color.parseColor("#2E7D32") else Color.LTGRAY
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, paint)
    }
}
