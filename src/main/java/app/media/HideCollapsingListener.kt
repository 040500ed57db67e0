/*
 * Fades a view out while shrinking its height in step with the animated Float, where 0.5 with a
 * targetHeight of 200 gives alpha 0.5 and height 100. The view is made GONE only when the value is
 * exactly 0.
 */
package app.media

import android.animation.ValueAnimator
import android.view.View

class HideCollapsingListener (private val view: View, private val targetHeight: Int):
        ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val valueAlpha = valueAnimator.animatedValue as Float
        view.alpha = valueAlpha
        view.layoutParams.height = (targetHeight * valueAlpha).toInt()
        view.requestLayout()

        if (valueAlpha == 0f) {
            view.visibility = View.GONE
        }
    }

}
