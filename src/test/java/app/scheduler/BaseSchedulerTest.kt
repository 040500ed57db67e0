/*
 * Exercises BaseScheduler through a subclass that gives output only for inputs at even times. It
 * covers time ordering, gating by position, the output pool, end of stream, a single outstanding
 * input, and flush and discard. Inputs are taken with obtainInput, stamped and submitted.
 * setPositionUs decides which queued inputs get processed, and obtainOutput hands outputs back in
 * time order.
 */
package app.scheduler

import app.core.Cue
import app.core.CueInputBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class BaseSchedulerTest {
    /** Gives an output for inputs at even times only; records the inputs it processes. */
    private class EvenScheduler : BaseScheduler() {
        val processed = mutableListOf<Pair<CueInputBuffer, Long>>()
        override fun processBuffer(inputBuffer: CueInputBuffer) {
            processed += inputBuffer to inputBuffer.timeUs
        }
        /**
         * The decision uses the time of the input just processed, so inputs at odd times are
         * processed but yield no output.
         */
        override fun isOutputReady() = processed.last().second % 2 == 0L
        override fun createTimeline() = FixedTimeline(listOf(Cue("at ${processed.last().second}")))
    }

    private val scheduler = EvenScheduler()

    private fun submit(timeUs: Long, flags: Int = 0): CueInputBuffer {
        val input = scheduler.obtainInput() as CueInputBuffer
        input.timeUs = timeUs
        input.addFlag(flags)
        scheduler.submitInput(input)
        return input
    }

    @Test
    fun inputsComeBackAsOutputsInTimeOrderOncePositionPassesThem() {
        submit(40)
        submit(20)
        submit(35)
        submit(60)
        // Position 19 is before every input time, so nothing is processed yet.
        scheduler.setPositionUs(19)
        assertNull(scheduler.obtainOutput())
        scheduler.setPositionUs(45)
        val first = scheduler.obtainOutput()!!
        assertEquals(20L, first.timeUs)
        assertEquals("at 20", first.timeline.getCues(0)[0].text)
        assertEquals(40L, scheduler.obtainOutput()!!.timeUs) // 35 gave no output
        // Processing reaches only times up to the position, so 60 stays queued past position 45.
        assertEquals(listOf(20L, 35L, 40L), scheduler.processed.map { it.second })
        scheduler.setPositionUs(100)
        assertNull(scheduler.obtainOutput()) // both output buffers are out
        // Releasing an output returns it to the pool, which lets the queued input at 60 be
        // processed into it.
        first.release()
        assertEquals(60L, scheduler.obtainOutput()!!.timeUs)
    }

    @Test
    fun equalTimesKeepSubmissionOrder() {
        val inputs = listOf(7L, 3L, 7L, 3L, 5L).map { submit(it) }
        scheduler.setPositionUs(7)
        assertNull(scheduler.obtainOutput()) // odd times give no output
        // The times 7, 3, 7, 3, 5 sit at indices 0 to 4. Processing goes by time, then by
        // submission order, giving indices 1 and 3 (time 3), then 4 (time 5), then 0 and 2 (time
        // 7).
        assertEquals(listOf(1, 3, 4, 0, 2).map { inputs[it] }, scheduler.processed.map { it.first })
    }

    @Test
    fun endOfStreamComesLastAsAnEmptyOutput() {
        // Flag 4 marks end of stream. Although its time is 5, it comes out after the input at 50
        // and is never handed to processBuffer.
        submit(5, 4)
        submit(50)
        scheduler.setPositionUs(50)
        assertEquals(50L, scheduler.obtainOutput()!!.timeUs)
        val end = scheduler.obtainOutput()!!
        assertTrue(end.hasFlag(4))
        assertNull(end.timeline)
        assertEquals(1, scheduler.processed.size)
    }

    @Test
    fun onlyOneInputAtATime() {
        val input = scheduler.obtainInput()
        // While one input is out, a second obtain fails, and submitting a buffer other than the
        // one handed out is rejected.
        assertTrue(runCatching { scheduler.obtainInput() }.exceptionOrNull() is IllegalStateException)
        assertTrue(runCatching { scheduler.submitInput(CueInputBuffer()) }.exceptionOrNull() is IllegalArgumentException)
        scheduler.submitInput(input)
    }

    @Test
    fun tenInputsAndFlushOrDiscardReturnThemToThePool() {
        submit(1, CueInputBuffer.FLAG_DISCARD)
        repeat(9) { submit(it * 2L) } // the discarded input went back to the pool
        assertNotNull(scheduler.obtainInput()) // the tenth, left outstanding
        // Flush returns the queued inputs and the one still held to the pool; the ten obtains that
        // follow bear this out.
        scheduler.flush()
        repeat(9) { submit(it * 2L) }
        val last = scheduler.obtainInput() as CueInputBuffer
        assertEquals(0L, last.timeUs) // cleared before reuse
        scheduler.submitInput(last)
        // Ten inputs are now queued, the whole pool, so none is left to hand out.
        assertNull(scheduler.obtainInput())
        scheduler.flush()
        scheduler.setPositionUs(100)
        // The final flush dropped the queued inputs, so nothing is processed or output even with
        // the position past all of them.
        assertNull(scheduler.obtainOutput())
        assertTrue(scheduler.processed.isEmpty())
    }
}
