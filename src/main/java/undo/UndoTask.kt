package undo

/** One step of the edit history: undo puts the track back as it was, redo applies the step again. */
abstract class UndoTask {
    abstract fun undo()
    abstract fun redo()
}
