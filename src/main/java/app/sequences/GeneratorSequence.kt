/*
 * Builds a lazy sequence in which initial supplies the first item and transformer derives each
 * later item from the one before, and the first null ends the sequence. Items are computed only
 * when hasNext or next needs them. Each call to iterator starts over with a fresh call to initial.
 */
package app.sequences

import java.util.NoSuchElementException

internal class GeneratorSequence<T: Any>(private val initial: () -> T?,
                                         private val transformer: (T)->T?):
    Sequence<T> {
    override fun iterator(): Iterator<T> = object: Iterator<T> {
        var item: T? = null
        // -2: not started, -1: item handed out, 0: sequence ended, 1: item ready
        var state = -2

        override fun hasNext(): Boolean {
            if (state < 0) {
                ensureItem()
            }
            return state == 1
        }

        override fun next(): T {
            if (state < 0) {
                ensureItem()
            }
            if (state == 0) {
                throw NoSuchElementException()
            }
            val answer = item as T
            state = -1
            return answer
        }

        private fun ensureItem() {
            // On the first fetch the transformer is never called; after that it always receives
            // the last non-null item.
            item = if (state == -2) initial() else transformer(item!!)
            state = if (item == null) 0 else 1
        }
    }
}
