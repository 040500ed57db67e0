package history

import com.pellania.audioextractor.MainActivity
import filters.Filter

/** Several filters added together: undo removes them all (last first), redo adds them back in order. */
class FilterRemover(val activity: MainActivity, val reel: Int, val added: List<Filter>) : EditTask() {
    override fun undo() = added.asReversed().forEach { FilterAdd.remove(activity, it) }
    override fun redo() = added.forEach { FilterAdd.add(activity, it) }
}
