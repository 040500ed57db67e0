/*
 * Checks under Robolectric that RevealAnimator moves a RevealWidget's circle from its current info
 * to a target, and that RevealListener reports start and end. The stub widget keeps whatever info
 * the animator sets and logs each callback, so the test can read the circle half way and at the
 * end. Creating a reveal before any info is set throws.
 */
package app.animation

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.animation.LinearInterpolator
import app.animation.RevealWidget.RevealInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RevealAnimatorTest {
    class Widget(context: Context) : View(context), RevealWidget {
        var info: RevealInfo? = null
        val events = mutableListOf<String>()
        override fun getRevealInfo() = info
        override fun setRevealInfo(revealInfo: RevealInfo?) {
            info = revealInfo
        }
        override fun onRevealStart() {
            events += "start"
        }
        override fun onRevealEnd() {
            events += "end"
        }
    }

    private val widget = Widget(RuntimeEnvironment.getApplication())

    @Test
    fun animatesTheCircleToTheTargetAndReportsStartAndEnd() {
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(widget) // a reveal needs an attached view
        widget.info = RevealInfo(10f, 20f, 4f)
        val animator = RevealAnimator.createReveal(widget, 30f, 60f, 100f)
        animator.addListener(RevealListener(widget))
        animator.interpolator = LinearInterpolator()
        animator.start()
        assertEquals(listOf("start"), widget.events)
        // The created animator is an AnimatorSet, and the one ObjectAnimator among its children
        // drives the circle, so setting that child's fraction samples a midpoint.
        val move = (animator as AnimatorSet).childAnimations.filterIsInstance<ObjectAnimator>().single()
        move.setCurrentFraction(0.5f)
        val half = widget.info!!
        // With a linear interpolator, half way is the mean of start and target: centre (10, 20) to
        // (30, 60) gives (20, 40), and radius 4 to 100 gives 52.
        assertEquals(listOf(20f, 40f, 52f), listOf(half.centerX, half.centerY, half.radius))
        animator.end()
        val end = widget.info!!
        assertEquals(listOf(30f, 60f, 100f), listOf(end.centerX, end.centerY, end.radius))
        assertEquals(listOf("start", "end"), widget.events)
    }

    @Test(expected = IllegalStateException::class)
    fun revealWithoutInfoThrows() {
        RevealAnimator.createReveal(widget, 1f, 2f, 3f)
    }
}
