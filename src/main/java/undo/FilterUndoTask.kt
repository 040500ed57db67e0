package undo

import com.pellania.audioextractor.MainActivity
import filters.Filter
import history.FilterAdd

/** A filter was deleted from reel [reel]: undo puts it back, redo deletes it again. */
class FilterUndoTask(val activity: MainActivity, val filter: Filter, val reel: Int) : UndoTask() {
    override fun undo() = FilterAdd.add(activity, filter)
    override fun redo() = FilterAdd.remove(activity, filter)
}
