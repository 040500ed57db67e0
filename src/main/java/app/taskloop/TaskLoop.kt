@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package app.taskloop

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.internal.ArrayQueue

abstract class TaskLoop : CoroutineDispatcher() {
    /**
     * Queue of tasks run by [processNextTask]; created on first [enqueue].
     */
    private var queue: ArrayQueue<DispatchedTask<*>>? = null

    /**
     * Sum of the deltas added by [incrementUseCount] and removed by [decrementUseCount].
     */
    private var useCount: Long = 0L

    /**
     * Initially false; becomes true in [incrementUseCount] with delayed=false, so that
     * [shutdown] is called once [useCount] drops to zero.
     */
    private var shutdownRequested: Boolean = false

    /**
     * Adds a task to the [queue], creating the queue if needed.
     */
    fun enqueue(task: DispatchedTask<*>) {
        queue = queue ?: ArrayQueue()
        queue!!.addLast(task)
    }

    /**
     * Runs the first task of the [queue], if any.
     *
     * @return true if a task was processed from the queue, false otherwise.
     */
    fun processNextTask(): Boolean {
        // An absent or empty queue yields false.
        return queue?.removeFirstOrNull()?.run()?.let { true } ?: false
    }

    /**
     * Called when [useCount] drops to zero after a non-delayed use; does nothing by default.
     */
    open fun shutdown() {}

    /**
     * Delayed uses weigh 2^32 and active ones weigh 1, so one Long holds both counts: two delayed
     * plus three active is 8589934595.
     */
    fun useCountDelta(delayed: Boolean): Long {
        return if (delayed) DELAYED_USE_COUNT else ACTIVE_USE_COUNT
    }

    /**
     * True while useCount holds at least one delayed-weight unit.
     */
    fun hasDelayedUse(): Boolean {
        return useCount >= DELAYED_USE_COUNT
    }

    /**
     * Adds the delta for [delayed] to [useCount]; a non-delayed use also marks the loop
     * for [shutdown].
     */
    fun incrementUseCount(delayed: Boolean) {
        useCount += useCountDelta(delayed)
        if (!delayed) shutdownRequested = true
    }

    /**
     * Removes the delta for [delayed] from [useCount] and calls [shutdown] when the count reaches
     * zero and a non-delayed use was registered.
     */
    fun decrementUseCount(delayed: Boolean) {
        // shutdownRequested is never cleared in this class, so each later drop to zero calls
        // shutdown again.
        useCount -= useCountDelta(delayed)
        if (useCount > 0) return
        if (shutdownRequested) shutdown()
    }
}

private const val ACTIVE_USE_COUNT: Long = 1L
private const val DELAYED_USE_COUNT: Long = 4294967296L
