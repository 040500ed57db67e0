/*
 * Turns horizontal drags into integer values and draws them as ticks around a fixed centre line.
 * rebuild must run after minValue, maxValue or stepValue change, since onDraw draws steps + 1
 * ticks and steps stays 0 until then. A touch-down records the finger position and the value, each
 * later move or lift recomputes the value from that start, and the listeners fire on slide start
 * and on each changed value.
 */
package com.pellania.audioextractor.myviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A horizontal ruler to pick a value: values are whole numbers (the real value times [multiplier],
 * shown with [decimals] decimals) from [minValue] to [maxValue] in steps of [stepValue]. Dragging
 * moves it one step per tick spacing; the listeners hear the start of a slide and each new value.
 */
class RulerDecimal(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var multiplier = 1f
    var decimals = 0
    var minValue = 0
    var maxValue = 100
    var stepValue = 1
    var currentValue = 0
        set(v) {
            // maxOf keeps the upper bound at least minValue, because coerceIn throws on a reversed
            // range; with min 10 and max 5 the value is pinned to 10.
            field = v.coerceIn(minValue, maxOf(minValue, maxValue))
            invalidate()
        }
    private var onVisibleValueChanged: ((RulerDecimal, Float) -> Unit)? = null
    private var onSlideStart: (() -> Unit)? = null
    private val density = resources.displayMetrics.density
    private val tickSpacing = 8 * density
    private var steps = 0
    private var downX = 0f
    private var downValue = 0
    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; strokeWidth = density }
    private val centerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.YELLOW; strokeWidth = 2 * density }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; textSize = 14 * density; textAlign = Paint.Align.CENTER }

    /** Works out the ticks after the range or step changed. */
    fun rebuild() {
        // A zero or negative step would divide by zero here and in onDraw.
        if (stepValue <= 0) stepValue = 1
        // Integer division: min 0, max 95 and step 10 give 9 steps, so ticks stand at 0 to 90.
        steps = (maxValue - minValue) / stepValue
        // Self-assignment runs the setter, which re-clamps into the new range and redraws.
        currentValue = currentValue
    }

    fun setOnVisibleValueChanged(l: ((RulerDecimal, Float) -> Unit)?) {
        onVisibleValueChanged = l
    }

    fun setOnSlideStart(l: (() -> Unit)?) {
        onSlideStart = l
    }

    fun text(value: Int) = if (decimals == 0) (value / multiplier).toInt().toString() else "%.${decimals}f".format(value / multiplier)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downValue = currentValue
                onSlideStart?.invoke()
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // Finger travel to the left raises the value, and only whole tick spacings count:
                // with a 16 px spacing, a move from 200 to 150 is 3.125, so 3 steps.
                val moved = ((downX - event.x) / tickSpacing).toInt()
                val value = (downValue + moved * stepValue).coerceIn(minValue, maxValue)
                if (value != currentValue) {
                    currentValue = value
                    // Reports the real value, so 15 with multiplier 10 arrives as 1.5.
                    onVisibleValueChanged?.invoke(this, value / multiplier)
                }
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val center = width / 2f
        val baseline = height.toFloat()
        for (i in 0..steps) {
            // The offset in steps from the current value is integer-divided, then multiplied by
            // the spacing: min 0, step 5, current 10 and i 4 give (20 - 10) / 5 = 2 spacings right
            // of centre.
            val x = center + (minValue + i * stepValue - currentValue) / stepValue * tickSpacing
            if (x < 0 || x > width) continue
            val big = i % 10 == 0
            canvas.drawLine(x, baseline, x, baseline - (if (big) 0.5f else 0.25f) * height, tickPaint)
        }
        canvas.drawLine(center, 0f, center, baseline, centerPaint)
        canvas.drawText(text(currentValue), center, textPaint.textSize, textPaint)
    }
}
