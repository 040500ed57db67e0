package com.pellania.audioextractor.myviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import android.view.View
import filters.FadeIn

/**
 * Drawn over the waveform: the level line of the selected volume filter between the markers, with
 * a control point at each end while [controlPointsVisible]. Dragging up or down sets the level
 * (0 at the bottom, 2 at the top); the finger-touch listener hears each change. A new selection
 * fades the line in over 300 ms.
 */
class EnvelopeView(context: Context) : View(context) {
    var controlPointsVisible = false
    var isActive = false
    var animationStep = 0
    var isAnimating = false
    var animationStartTime = 0L
    var filter: FadeIn? = null
    var spanLeft = 0f
    var spanRight = 0f
    val path = Path()
    private var fingerTouchListener: (() -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GREEN; strokeWidth = 4f; style = Paint.Style.STROKE }
    private val pointPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GREEN }

    fun setOnFingerTouchListener(l: (() -> Unit)?) {
        fingerTouchListener = l
    }

    fun levelToY(level: Float) = height * (1f - level / 2f)

    /** Rebuilds the level line for the selected filter between pixels [from] and [to]. */
    fun setSpan(f: FadeIn?, from: Float, to: Float) {
        filter = f
        spanLeft = from
        spanRight = to
        path.reset()
        if (f != null) {
            path.moveTo(from, levelToY(f.level))
            path.lineTo(to, levelToY(f.level))
        }
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val f = filter
        if (!isActive || f == null || fingerTouchListener == null || height == 0) return false
        if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_MOVE) {
            f.level = ((1f - event.y / height) * 2f).coerceIn(0f, 2f)
            setSpan(f, spanLeft, spanRight)
        } else if (event.action == MotionEvent.ACTION_UP) fingerTouchListener?.invoke()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!isActive || filter == null) return
        var alpha = 255
        if (isAnimating) {
            val t = System.currentTimeMillis() - animationStartTime
            animationStep++
            if (t >= 300) isAnimating = false else { alpha = (255 * t / 300).toInt(); postInvalidateOnAnimation() }
        }
        paint.alpha = alpha
        pointPaint.alpha = alpha
        canvas.drawPath(path, paint)
        if (controlPointsVisible) {
            val y = levelToY(filter!!.level)
            canvas.drawCircle(spanLeft, y, 8f, pointPaint)
            canvas.drawCircle(spanRight, y, 8f, pointPaint)
        }
    }
}
