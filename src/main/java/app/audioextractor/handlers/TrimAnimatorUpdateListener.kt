/*
 * Animator callback that slides the trim button by using the animated int as its left margin and
 * widens the buttons container in proportion to that margin.
 */
package app.audioextractor.handlers

import android.animation.ValueAnimator
import android.widget.FrameLayout
import android.widget.ImageButton

class TrimAnimatorUpdateListener(
    val outsideParams: FrameLayout.LayoutParams,
    val trimOutsideButton: ImageButton,
    val trimWidth: Int,
    val buttsContainerParams: FrameLayout.LayoutParams,
    val startWidth: Int,
    val widthDelta: Int,
    val buttsContainer: FrameLayout
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val margin = valueAnimator.animatedValue as Int
        outsideParams.leftMargin = margin
        trimOutsideButton.layoutParams = outsideParams
        // Width grows linearly with margin/trimWidth, for example startWidth 100, widthDelta 50,
        // trimWidth 200, margin 100 gives 150 * 0.5 + 100 = 175, and margin 0 gives startWidth.
        buttsContainerParams.width = ((startWidth + widthDelta) * (margin / (trimWidth * 1.0f)) + startWidth).toInt()
        buttsContainer.layoutParams = buttsContainerParams
    }
}
