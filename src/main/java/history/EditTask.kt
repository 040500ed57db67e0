package history

/** One step of the edit history, kept in the activity's undo and redo lists: undo puts the track back as it was, redo applies the step again. */
abstract class EditTask {
    abstract fun undo()
    abstract fun redo()
}
