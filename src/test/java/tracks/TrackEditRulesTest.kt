/*
 * Checks how trims change a track's sample count, its segment list and the positions of other
 * filters, and how the history steps reverse and replay those changes. Each test starts from a
 * fresh 10 000-sample track set as the activity's current track. add appends a filter and calls
 * update at once, so every assert reads state that has already been recomputed. A filter's
 * positions are given in the track as it stands when that filter is added.
 */
package tracks

import com.pellania.audioextractor.MainActivity
import filters.FadeIn
import filters.Filter
import filters.FilterTrim
import history.FilterAdd
import history.FilterRemover
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import undo.CompositeUndoTask
import undo.FilterUndoTask

/** Trims, the filters they move, and the history steps, on a 10 000-sample track. */
@RunWith(RobolectricTestRunner::class)
class TrackEditRulesTest {
    private lateinit var activity: MainActivity
    private lateinit var track: SoundTrack

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(MainActivity::class.java).get()
        track = SoundTrack(0).apply { audioInfo = AudioInfo(1000, 1, 10_000) }
        activity.currentTrack = track
    }

    private fun add(f: Filter): Filter {
        track.filters.add(f)
        track.update()
        return f
    }

    @Test
    fun aTrimShortensTheTrackAndMovesWhatFollows() {
        val volume = add(FadeIn(6000, 7000, 0.5f))
        add(FilterTrim(2000, 4000))
        // Cutting 2000..4000 removes 2000 samples, so 10 000 − 2000 = 8000. The segments read as
        // pairs of kept source ranges, 0..2000 and 4000..10 000, whose lengths 2000 + 6000 add up
        // to the new length.
        assertEquals(8000, track.audioInfo!!.numSamples)
        assertArrayEquals(intArrayOf(0, 2000, 4000, 10_000), track.segments)
        // The fade at 6000..7000 lies wholly after the cut and moves back by the 2000 cut samples
        // to 4000..5000; the envelope's sample count follows the new length.
        assertEquals(4000, volume.start)
        assertEquals(5000, volume.end)
        assertEquals(8000, track.envelope!!.sample)
    }

    @Test
    fun aFilterAcrossTheCutIsClippedToIt() {
        val volume = add(FadeIn(1000, 3000, 2f))
        add(FilterTrim(2000, 4000))
        assertEquals(1000, volume.start)
        // The fade starts before the cut and ends inside it, so its end is pulled back to the cut
        // point 2000 while its start stays at 1000.
        assertEquals(2000, volume.end)
    }

    @Test
    fun trimsCutOneAfterAnotherKeepTheirPlaceInTheSource() {
        // Cut 2000..4000, then 1000..2000 of what is left: the second cut ends where the first sits.
        val first = add(FilterTrim(2000, 4000)) as FilterTrim
        val second = add(FilterTrim(1000, 2000)) as FilterTrim
        // The second cut takes source 1000..2000, which lies before the first cut, so the first
        // moves back by 1000 to 1000 and both start there; sortedFilters then lists the second one
        // first.
        assertEquals(1000, first.start)
        assertEquals(second.start, first.start)
        assertEquals(listOf<Filter>(second, first), track.sortedFilters)
        // As pairs these are 0..1000, the empty 2000..2000 between the two cuts, and 4000..10 000,
        // giving 1000 + 0 + 6000 = 7000.
        assertArrayEquals(intArrayOf(0, 1000, 2000, 2000, 4000, 10_000), track.segments)
        assertEquals(7000, track.audioInfo!!.numSamples)
    }

    @Test
    fun undoOfATrimGivesBackItsSamplesAndRedoCutsAgain() {
        val volume = add(FadeIn(6000, 7000, 0.5f))
        val trim = add(FilterTrim(2000, 4000))
        // The step wraps a trim that is already applied, so undo comes first: it removes the trim
        // and returns the fade to 6000, and redo cuts again with the same results as a plain add.
        val step = FilterAdd(activity, trim, 0)
        step.undo()
        assertFalse(trim in track.filters)
        assertEquals(10_000, track.audioInfo!!.numSamples)
        assertEquals(6000, volume.start)
        step.redo()
        assertEquals(8000, track.audioInfo!!.numSamples)
        assertEquals(4000, volume.start)
        assertArrayEquals(intArrayOf(0, 2000, 4000, 10_000), track.segments)
    }

    @Test
    fun severalAddedFiltersAreUndoneTogether() {
        // Trim outside: a fade inside the cut end shrinks to a point, one across the cut start is clipped.
        val inside = add(FadeIn(8500, 9500, 0.5f))
        val across = add(FadeIn(1000, 3000, 2f))
        val trimEnd = add(FilterTrim(8000, 10_000))
        val trimStart = add(FilterTrim(0, 2000))
        // The end trim 8000..10 000 squeezes the inside fade to the point 8000. The start trim
        // then removes 2000 samples, moving that point to 6000, and clips the fade across it from
        // 1000..3000 to 0..1000.
        assertEquals(listOf(6000, 6000, 0, 1000), listOf(inside.start, inside.end, across.start, across.end))
        val step = FilterRemover(activity, 0, listOf(trimEnd, trimStart))
        step.undo()
        assertEquals(10_000, track.audioInfo!!.numSamples)
        assertEquals(listOf(8500, 9500, 1000, 3000), listOf(inside.start, inside.end, across.start, across.end))
        track.filters.removeAll(listOf(inside, across))
        step.redo()
        // With the fades gone, redo reapplies only the two trims: the pairs 0..0, 2000..8000 and
        // 10 000..10 000 keep 6000 samples.
        assertArrayEquals(intArrayOf(0, 0, 2000, 8000, 10_000, 10_000), track.segments)
        assertEquals(6000, track.audioInfo!!.numSamples)
    }

    @Test
    fun deletedFiltersComeBackInReverseOrder() {
        val trim = add(FilterTrim(2000, 4000))
        val volume = add(FadeIn(5000, 6000, 0.5f))
        track.removeFilter(trim)
        track.removeFilter(volume)
        val steps = CompositeUndoTask(listOf(FilterUndoTask(activity, trim, 0), FilterUndoTask(activity, volume, 0)), 0)
        steps.undo()
        assertEquals(8000, track.audioInfo!!.numSamples)
        // The volume went back at its untrimmed place before the trim was cut again.
        assertEquals(5000, volume.start)
        steps.redo()
        assertEquals(0, track.filters.size)
        assertEquals(10_000, track.audioInfo!!.numSamples)
    }
}
