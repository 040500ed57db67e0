package undo

/** Several steps taken as one: undone last to first, redone first to last. */
class CompositeUndoTask(val tasks: List<UndoTask>, val reel: Int) : UndoTask() {
    override fun undo() = tasks.asReversed().forEach { it.undo() }
    override fun redo() = tasks.forEach { it.redo() }
}
