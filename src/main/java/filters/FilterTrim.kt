package filters

/**
 * Cuts [start, end) out of the track. Once applied the cut sits at start of the trimmed timeline
 * and end - start keeps the length that was removed.
 */
class FilterTrim(start: Int, end: Int) : Filter(start, end) {
    @JvmField var applied = false
    /** Where the cut begins in the untrimmed source; orders trims that share a start. */
    @JvmField var sourceStart = 0
    /** Start and end offsets into the cut of the filter ends it moved onto its start (-1: not moved). */
    @JvmField val squeezed = HashMap<Filter, IntArray>()

    override fun kind() = 2

    override fun copy(): Filter = FilterTrim(start, end).also { copyInto(it); it.applied = applied; it.sourceStart = sourceStart }
}
