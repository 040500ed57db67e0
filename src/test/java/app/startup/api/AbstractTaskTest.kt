/*
 * Checks that anonymous subclasses, using either AbstractTask constructor (no arguments or
 * InitConfig), are instances of both BaseTask and Task.
 */
package app.startup.api

import app.config.InitConfig
import app.taskloop.BaseTask
import app.taskloop.Task
import org.junit.Assert.assertTrue
import org.junit.Test

class AbstractTaskTest {
    @Test
    fun subclassIsATaskWithEitherConstructor() {
        val tasks = listOf<AbstractTask>(object : AbstractTask() {}, object : AbstractTask(InitConfig()) {})
        assertTrue(tasks.all { BaseTask::class.java.isInstance(it) && Task::class.java.isInstance(it) })
    }
}
