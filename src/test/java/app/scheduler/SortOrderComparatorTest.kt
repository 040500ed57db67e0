/*
 * Checks the shared comparators. intOrder sorts slots by order from highest to lowest, extremes
 * included, and floatOrder sorts ranked scores from lowest to highest, with -0 before 0 and NaN
 * last. A comparator built with 2 throws ClassCastException on slots.
 */
package app.scheduler

import eb.Ranking
import org.junit.Assert.assertEquals
import org.junit.Test

class SortOrderComparatorTest {
    @Test
    fun slotsSortByOrderHighestFirst() {
        val slots = listOf(3, Int.MIN_VALUE, 9, -2, Int.MAX_VALUE, 9).map { SlotTable.Slot(it) }
        val sorted = slots.sortedWith(SortOrderComparator.intOrder).map { it.order }
        assertEquals(listOf(Int.MAX_VALUE, 9, 9, 3, -2, Int.MIN_VALUE), sorted)
    }

    @Test
    fun rankedSortByScoreLowestFirstNanLast() {
        val scores = listOf(Float.NaN, 1.5f, 0f, -0f, Float.NEGATIVE_INFINITY, -7f)
        val sorted = scores.map { Ranking.Ranked(it) }.sortedWith(SortOrderComparator.floatOrder).map { it.score }
        assertEquals(listOf(Float.NEGATIVE_INFINITY, -7f, -0f, 0f, 1.5f, Float.NaN), sorted)
    }

    @Test(expected = ClassCastException::class)
    fun wrongElementTypeThrows() {
        SortOrderComparator(2).compare(SlotTable.Slot(1), SlotTable.Slot(2))
    }
}
