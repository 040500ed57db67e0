/*
 * Checks FixedTimeline, which holds one cue list with a single event at time 0. Before time 0,
 * event 0 is next and no cues apply; from time 0 on, there is no next event and the whole list
 * applies.
 */
package app.scheduler

import app.core.Cue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FixedTimelineTest {
    @Test
    fun oneEventAtZero() {
        val cues = listOf(Cue("a"), Cue("b"))
        val timeline = FixedTimeline(cues)
        assertEquals(0, timeline.getNextEventIndex(-3))
        assertEquals(-1, timeline.getNextEventIndex(0))
        assertEquals(-1, timeline.getNextEventIndex(250))
        assertEquals(0L, timeline.getEventTime(0))
        assertTrue(runCatching { timeline.getEventTime(1) }.exceptionOrNull() is IllegalArgumentException)
        assertTrue(timeline.getCues(-1).isEmpty())
        assertEquals(cues, timeline.getCues(0))
        assertEquals(cues, timeline.getCues(9_000_000))
    }
}
