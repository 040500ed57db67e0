/*
 * Checks StartupManager's handling of initializers. It covers discovery from a metadata bundle,
 * creating each one once after its dependencies, rejecting unknown classes and dependency cycles,
 * single creation under two concurrent threads, and a shared instance. The Named stubs log their
 * names to the shared created list, which is cleared before each test, so the order and count of
 * creations can be asserted.
 */
package app.startup

import android.content.Context
import android.os.Bundle
import com.applovin.mediation.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartupManagerTest {
    companion object {
        val created = mutableListOf<String>()
    }

    abstract class Named(private val name: String, private vararg val deps: Class<out StartupInitializer<*>>) :
        StartupInitializer<String> {
        override fun create(context: Context): String = name.also { created += it }
        override fun dependencies(): List<Class<out StartupInitializer<*>>> = deps.toList()
    }

    class Base : Named("base")
    class Top : Named("top", Base::class.java)
    class LoopA : Named("a", LoopB::class.java)
    class LoopB : Named("b", LoopA::class.java)
    class Slow : Named("slow") {
        override fun create(context: Context): String = super.create(context).also { Thread.sleep(200) }
    }

    private val context = RuntimeEnvironment.getApplication()
    private val manager = StartupManager(context)
    /**
     * Only bundle entries whose value equals this string are treated as startup entries.
     */
    private val startup = context.getString(R.string.androidx_startup)

    @Before
    fun reset() = created.clear()

    @Test
    fun discoversAndCreatesEachInitializerOnceAfterItsDependencies() {
        manager.discoverInitializers(Bundle().apply {
            putString(Top::class.java.name, startup)
            putString(Base::class.java.name, startup)
            putString(String::class.java.name, startup) // not an initializer: skipped
            putString("no.such.Type", "other value") // not a startup entry: ignored
        })
        assertEquals(listOf("base", "top"), created)
        val initializing = HashSet<Class<*>>()
        // A second initialize returns the cached value without creating it again, and it leaves
        // the in-progress set empty.
        assertEquals("top", manager.initialize<String>(Top::class.java, initializing))
        assertTrue(initializing.isEmpty())
        assertEquals(listOf("base", "top"), created)
    }

    @Test(expected = StartupException::class)
    fun unknownClassNameThrows() {
        manager.discoverInitializers(Bundle().apply { putString("app.startup.Missing", startup) })
    }

    @Test
    fun cycleThrowsAndCachesNothing() {
        val error = runCatching {
            manager.discoverInitializers(Bundle().apply { putString(LoopA::class.java.name, startup) })
        }.exceptionOrNull()
        assertTrue(error is StartupException)
        var cause: Throwable? = error
        // The cycle error can be wrapped in several StartupExceptions; unwrapping them reaches the
        // IllegalStateException that names the cycle.
        while (cause is StartupException) cause = cause.cause
        assertTrue(cause is IllegalStateException && cause.message!!.contains("Cycle"))
        assertTrue(created.isEmpty() && manager.initializedValues.isEmpty())
    }

    @Test
    fun twoThreadsAtOnceCreateItOnce() {
        // Slow sleeps 200 ms inside create, so the two threads overlap; a single entry in created
        // shows that only one of them created it.
        val threads = List(2) { Thread { manager.initialize<String>(Slow::class.java, HashSet()) } }
        threads.forEach { it.start() }
        threads.forEach { it.join() }
        assertEquals(listOf("slow"), created)
    }

    @Test
    fun firstContextIsKept() {
        val first = StartupManager.getInstance(context)
        // A configuration context is a different Context, yet getInstance returns the first
        // instance.
        assertSame(first, StartupManager.getInstance(context.createConfigurationContext(context.resources.configuration)))
    }
}
