package undo

import history.EditTask

/** A step of the history recorded when filters are deleted from the track. */
abstract class UndoTask : EditTask()
