/*
 * Fades a view in while growing its height in step with the animated Float, scaling targetHeight
 * the same way. It never changes the view's visibility.
 */
package app.media

import android.animation.ValueAnimator
import android.view.View

class ShowExpandingListener (private val view: View, private val targetHeight: Int):
        ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val valueAlpha = valueAnimator.animatedValue as Float
        view.alpha = valueAlpha
        view.layoutParams.height = (targetHeight * valueAlpha).toInt()
        view.requestLayout()
    }

}
