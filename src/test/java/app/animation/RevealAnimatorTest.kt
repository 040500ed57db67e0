package app.animation

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.animation.LinearInterpolator
import app.animation.RevealWidget.RevealInfo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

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
        animator.duration = 1000
        animator.start()
        assertEquals(listOf("start"), widget.events)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        val half = widget.info!!
        assertEquals(20f, half.centerX, 1.5f)
        assertEquals(40f, half.centerY, 3f)
        assertEquals(52f, half.radius, 7f)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val end = widget.info!!
        assertEquals(listOf(30f, 60f, 100f), listOf(end.centerX, end.centerY, end.radius))
        assertEquals(listOf("start", "end"), widget.events)
    }

    @Test(expected = IllegalStateException::class)
    fun revealWithoutInfoThrows() {
        RevealAnimator.createReveal(widget, 1f, 2f, 3f)
    }
}
