package filters

/** Level goes linearly from [startLevel] to [endLevel] over the range (padding excluded). */
open class Fade(start: Int, end: Int, @JvmField var startLevel: Float, @JvmField var endLevel: Float) : Filter(start, end) {
    override fun levelAt(s: Int): Float {
        val a = start + startPadding
        val b = end - endPadding
        if (b <= a) return endLevel
        val p = ((s - a).toFloat() / (b - a)).coerceIn(0f, 1f)
        return startLevel + (endLevel - startLevel) * p
    }

    override fun copy(): Filter = Fade(start, end, startLevel, endLevel).also { copyInto(it) }
}
