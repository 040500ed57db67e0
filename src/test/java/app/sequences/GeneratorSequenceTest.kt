/*
 * Checks that GeneratorSequence is lazy. The seed function runs on the first hasNext, each later
 * item is computed from the one before only when next moves past that item, and a null result ends
 * the sequence.
 */
package app.sequences

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GeneratorSequenceTest {
    @Test
    fun computesEachItemOnlyWhenAskedAndEndsAtNull() {
        val calls = mutableListOf<Int>()
        // From seed 3, each step triples the value while it is below 20, giving 3, 9 and 27; then
        // 27 gives null.
        val sequence = GeneratorSequence({ calls += 0; 3 }, { calls += it; if (it < 20) it * 3 else null })
        val iterator = sequence.iterator()
        assertTrue(calls.isEmpty())
        assertTrue(iterator.hasNext())
        assertTrue(iterator.hasNext())
        assertEquals(listOf(0), calls)
        assertEquals(3, iterator.next())
        assertEquals(listOf(0), calls)
        assertEquals(9, iterator.next())
        assertEquals(listOf(0, 3), calls)
        assertEquals(listOf(3, 9, 27), sequence.toList())
    }

    @Test
    fun nullInitialGivesEmptySequenceAndNextThrows() {
        var transforms = 0
        val iterator = GeneratorSequence<String>({ null }, { transforms++; it }).iterator()
        assertFalse(iterator.hasNext())
        assertTrue(runCatching { iterator.next() }.exceptionOrNull() is NoSuchElementException)
        assertEquals(0, transforms)
    }
}
