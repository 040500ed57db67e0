package history

import undo.UndoTask

/** An edit made in the editor, kept in the activity's undo and redo lists. */
abstract class EditTask : UndoTask()
