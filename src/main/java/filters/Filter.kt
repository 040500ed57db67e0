package filters

/**
 * A change applied to a range of the track, in samples of the trimmed timeline.
 */
open class Filter(@JvmField var start: Int, @JvmField var end: Int) {
    @JvmField var startPadding = 0
    @JvmField var endPadding = 0
    @JvmField var group = 0
    @JvmField var linkedPrev: Filter? = null
    @JvmField var linkedNext: Filter? = null
    @JvmField var owner: Filter? = null
    @JvmField var source: Filter? = null
    @JvmField var layer = 0

    open fun kind() = 0

    fun length() = end - start

    /** Puts [next] after this filter in the chain. */
    fun link(next: Filter) {
        linkedNext = next
        next.linkedPrev = this
    }

    /** Level at sample [s] (1 outside or for filters that do not change the level). */
    open fun levelAt(s: Int) = 1f

    /** Level going linearly from [from] to [to] over the range (padding excluded). */
    protected fun rampLevel(s: Int, from: Float, to: Float): Float {
        val a = start + startPadding
        val b = end - endPadding
        if (b <= a) return to
        val p = ((s - a).toFloat() / (b - a)).coerceIn(0f, 1f)
        return from + (to - from) * p
    }

    open fun copy(): Filter = Filter(start, end).also { copyInto(it) }

    fun copyInto(f: Filter) {
        f.start = start; f.end = end; f.startPadding = startPadding; f.endPadding = endPadding
        f.group = group; f.linkedPrev = linkedPrev; f.linkedNext = linkedNext; f.owner = owner
        f.source = source; f.layer = layer
    }
}
