/*
 * Draws a circular progress ring. A full background circle is drawn in bgColor, then an arc starts
 * at the top (-90°) and sweeps progressPercent * 3.6 degrees, so 0–100 maps to 0–360°. The
 * two-argument constructor reads colours from XML, falling back to skin values. apply() reloads
 * the colours from a new skin and rebuilds the gradient. The cached arc bounds are set to null on
 * every size or radius change so onDraw recomputes them, and onMeasure keeps the view square.
 */
package com.zm.module.walk.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import androidx.annotation.Keep

import com.zm.module.walk.R

import shared.core.skin.manager.ZMSkinManager
import shared.core.skin.manager.widget.Skinnable
import shared.core.skin.manager.resource.SkinResources

class CirclePercentView : View, Skinnable {

    /**
     * Only the two-argument constructor reads attributes. Here all colours and radius stay 0, so
     * setRadius must be given a non-zero value before the first draw, because onDraw divides by
     * radius.
     */
    constructor(context: Context) : super(context) {
        init()
    }

    private var progressColor = 0
    private var bgColor = 0
    /**
     * Not a pixel radius but a divisor: stroke width is half the view width divided by this value.
     */
    private var radius = 0
    /**
     * 渲染view来设置颜色梯度底色
     */
    private var isGradient = false
    private var startColor = 0
    private var endColor = 0

    /**
     * Rebuilt in onSizeChanged and apply(). While it is null, gradient mode draws the arc in
     * bgColor, since the shader stays cleared and the colour left from the background circle is
     * used.
     */
    private var gradient: LinearGradient? = null
    private var mPaint: Paint? = null
    private var progressPercent = 0f
    private var rectF: RectF? = null

    /**
     * One paint is shared by the circle and the arc. Round caps give the arc rounded ends.
     */
    private fun init() {
        mPaint = Paint()
        mPaint?.style = Paint.Style.STROKE
        mPaint?.strokeCap = Paint.Cap.ROUND
        mPaint?.isAntiAlias = true
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Each colour falls back first to the current skin's value and, when no skin resources are
        // loaded, to the app's own colour resource.
        val arr = context.obtainStyledAttributes(attrs, R.styleable.CircleBarView)
        bgColor = arr.getColor(R.styleable.CircleBarView_circle_bg_color,
                ZMSkinManager.getInstance().skinResources?.getColor(context, R.color.skin_code_10000_circle_bg)
                        ?: resources.getColor(R.color.skin_code_10000_circle_bg))
        progressColor = arr.getColor(R.styleable.CircleBarView_circle_progress_color,
                ZMSkinManager.getInstance().skinResources?.getColor(context, R.color.skin_code_10000_progress_color)
                        ?: resources.getColor(R.color.skin_code_10000_progress_color))
        radius = arr.getInt(R.styleable.CircleBarView_circle_radius, WIDTH_RADIUS_RATIO)
        isGradient = arr.getBoolean(R.styleable.CircleBarView_circle_is_gradient, false)
        startColor = arr.getColor(R.styleable.CircleBarView_circle_start_color,
                ZMSkinManager.getInstance().skinResources?.getColor(context, R.color.skin_code_10000_start_color)
                        ?: resources.getColor(R.color.skin_code_10000_start_color))
        endColor = arr.getColor(R.styleable.CircleBarView_circle_end_color,
                ZMSkinManager.getInstance().skinResources?.getColor(context, R.color.skin_code_10000_end_color)
                        ?: resources.getColor(R.color.skin_code_10000_end_color))
        arr.recycle()
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    override fun apply(skinResources: SkinResources) {
        startColor = skinResources.getColor(context, R.color.skin_code_10000_start_color)
        endColor = skinResources.getColor(context, R.color.skin_code_10000_end_color)
        progressColor = skinResources.getColor(context, R.color.skin_code_10000_progress_color)
        bgColor = skinResources.getColor(context, R.color.skin_code_10000_circle_bg)
        // The gradient holds startColor and endColor from when it was built, so it must be rebuilt
        // here for the new skin's colours to reach the arc.
        gradient = LinearGradient(width.toFloat(), 0f, width.toFloat(), height.toFloat(), startColor, endColor, Shader.TileMode.MIRROR)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val center = width / 2
        // Integer division: width 200 with radius 12 gives 200/2/12 = 8 px.
        val strokeWidth = width / 2 / radius
        // Clears any gradient left from the previous draw, so the background circle uses its plain
        // colour.
        mPaint?.shader = null
        mPaint?.strokeWidth = strokeWidth.toFloat()
        mPaint?.color = bgColor
        // The radius is inset by half the stroke so the stroke stays inside the view. Center 100
        // with stroke 8 gives radius 96. Using center for both x and y relies on onMeasure keeping
        // the view square.
        canvas.drawCircle(center.toFloat(), center.toFloat(), (center - strokeWidth / 2).toFloat(), mPaint!!)
        // Computed on the first draw after a size or radius change.
        if (rectF == null) {
            // Inset by half the stroke on every side to match the background circle. Width 200
            // with stroke 8 gives bounds from 4 to 196.
            rectF = RectF((strokeWidth / 2).toFloat(), (strokeWidth / 2).toFloat(), (center * 2 - strokeWidth / 2).toFloat(), (center * 2 - strokeWidth / 2).toFloat())
        }
        if (isGradient) {
            mPaint?.shader = gradient
        } else {
            mPaint?.color = progressColor
        }
        // 25 gives a 90° sweep and 100 a full circle. The value is not clamped here.
        canvas.drawArc(rectF!!, -90f, progressPercent * 3.6f, false, mPaint!!)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Height is replaced by the measured width, so the view is always square.
        setMeasuredDimension(measuredWidth, measuredWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient runs vertically from top to bottom. Start and end colours are read here,
        // on size change, and again when a skin is applied.
        rectF = null
        gradient = LinearGradient(width.toFloat(), 0f, width.toFloat(), height.toFloat(), startColor, endColor, Shader.TileMode.MIRROR)
    }

    /**
     * This setter, like the other colour, gradient and radius setters, only stores the value and
     * does not call invalidate().
     */
    fun setBgColor(bgColor: Int) {
        this.bgColor = bgColor
    }

    /**
     * A new end colour reaches the arc only when the gradient is rebuilt in onSizeChanged or
     * apply(). The same holds for setStartColor.
     */
    fun setEndColor(endColor: Int) {
        this.endColor = endColor
    }

    fun setGradient(gradient: Boolean) {
        isGradient = gradient
    }

    @Keep
    fun setPercentage(percentage: Float) {
        progressPercent = percentage
        invalidate()
    }

    fun setProgressColor(progressColor: Int) {
        this.progressColor = progressColor
    }

    fun setRadius(radius: Int) {
        this.radius = radius
        // The stroke width, and with it the inset of the arc bounds, depends on radius.
        rectF = null
    }

    fun setStartColor(startColor: Int) {
        this.startColor = startColor
    }

    companion object {
        /**
         * Default divisor when the XML attribute is absent.
         */
        val WIDTH_RADIUS_RATIO = 12
        val MAX = 100
    }
}
