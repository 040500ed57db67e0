/*
 * Tests TaskLoop through a subclass that queues dispatched coroutines onto the loop itself and
 * counts shutdowns. The suppression lets the test use kotlinx's internal DispatchedTask.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.taskloop

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DispatchedTask
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.CoroutineContext

class TaskLoopTest {
    private class Loop : TaskLoop() {
        var shutdowns = 0
        override fun dispatch(context: CoroutineContext, block: Runnable) = enqueue(block as DispatchedTask<*>)
        override fun shutdown() {
            shutdowns++
        }
    }

    @Test
    fun runsQueuedTasksInOrder() {
        val loop = Loop()
        val log = mutableListOf<Int>()
        assertFalse(loop.processNextTask())
        // Each launch only queues onto the loop, and yield requeues the first coroutine behind the
        // second, so the three runs log 1, 2, 3.
        CoroutineScope(loop).launch { log += 1; yield(); log += 3 }
        CoroutineScope(loop).launch { log += 2 }
        assertTrue(log.isEmpty())
        var runs = 0
        while (loop.processNextTask()) runs++
        assertEquals(listOf(1, 2, 3), log)
        assertEquals(3, runs)
    }

    @Test
    fun shutdownOnlyAfterAnActiveUseWhenCountDropsToZero() {
        val loop = Loop()
        loop.incrementUseCount(true)
        loop.incrementUseCount(true)
        loop.decrementUseCount(true)
        // Uses flagged true alone never cause a shutdown, even when their count drops to zero.
        assertTrue(loop.hasDelayedUse())
        loop.decrementUseCount(true)
        assertFalse(loop.hasDelayedUse())
        assertEquals(0, loop.shutdowns)

        // Once a use flagged false has been counted, every drop of the total to zero shuts down,
        // even a drop caused by true-flagged uses alone.
        loop.incrementUseCount(false)
        loop.incrementUseCount(false)
        loop.incrementUseCount(true)
        loop.decrementUseCount(true)
        loop.decrementUseCount(false) // one active use left
        assertEquals(0, loop.shutdowns)
        loop.decrementUseCount(false)
        assertEquals(1, loop.shutdowns)
        loop.incrementUseCount(true)
        loop.decrementUseCount(true)
        assertEquals(2, loop.shutdowns)
    }
}
