/*
 * Feeds MarkerView a down, move, cancel and up event whose local X is offset from the raw X. It
 * checks that the listener gets a press and a drag at the raw positions, the view itself on the
 * drag, and a single release, and that every event is reported as handled.
 */
package com.pellania.audioextractor.audio

import android.view.ContextThemeWrapper
import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import androidx.appcompat.R as AppCompatR

@RunWith(RobolectricTestRunner::class)
class MarkerViewTest {
    @Test
    fun reportsPressDragAndReleaseAtRawX() {
        // Passing null for the attribute set builds the view without XML attributes.
        val view = MarkerView(ContextThemeWrapper(RuntimeEnvironment.getApplication(), AppCompatR.style.Theme_AppCompat), null)
        val calls = mutableListOf<String>()
        view.setListener(object : MarkerView.MarkerListener {
            override fun onDrag(markerView: MarkerView, x: Float) {
                calls += "drag ${x.toInt()} ${markerView === view}"
            }
            override fun onPress(x: Float) {
                calls += "press ${x.toInt()}"
            }
            override fun onRelease() {
                calls += "release"
            }
        })
        // Local X is the raw X moved by the view's offset; the listener gets the raw one.
        fun touch(action: Int, rawX: Float) =
            view.onTouchEvent(MotionEvent.obtain(0, 0, action, rawX, 5f, 0).apply { offsetLocation(-100f, 0f) })

        // Raw 130 lands at local 30 after the offset; the press must report 130.
        assertTrue(touch(MotionEvent.ACTION_DOWN, 130f))
        assertTrue(touch(MotionEvent.ACTION_MOVE, 170f))
        // Cancel adds nothing to the expected calls, but the view must still report the event as
        // handled.
        assertTrue(touch(MotionEvent.ACTION_CANCEL, 170f))
        assertTrue(touch(MotionEvent.ACTION_UP, 170f))
        // Exactly three calls, in this order: the cancel produced none and the up produced only
        // the release.
        assertEquals(listOf("press 130", "drag 170 true", "release"), calls)
    }
}
