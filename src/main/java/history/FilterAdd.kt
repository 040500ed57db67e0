package history

import com.pellania.audioextractor.MainActivity
import filters.Filter
import filters.FilterTrim

/** A filter was added to reel [reel]: undo takes it out (giving back what a trim cut), redo adds it again. */
class FilterAdd(val activity: MainActivity, val filter: Filter, val reel: Int) : EditTask() {
    override fun undo() = remove(activity, filter)
    override fun redo() = add(activity, filter)

    companion object {
        fun remove(activity: MainActivity, f: Filter) {
            activity.currentTrack?.removeFilter(f)
        }

        fun add(activity: MainActivity, f: Filter) {
            val track = activity.currentTrack ?: return
            if (f is FilterTrim) f.applied = false
            if (f !in track.filters) track.filters.add(f)
            track.update()
        }
    }
}
