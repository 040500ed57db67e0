package filters

/** A fade that the fade-out button owns (level from startLevel down to endLevel). */
open class FadeOut(start: Int, end: Int, @JvmField var startLevel: Float, @JvmField var endLevel: Float) : Filter(start, end) {
    override fun levelAt(s: Int): Float {
        val a = start + startPadding
        val b = end - endPadding
        if (b <= a) return endLevel
        val p = ((s - a).toFloat() / (b - a)).coerceIn(0f, 1f)
        return startLevel + (endLevel - startLevel) * p
    }

    override fun copy(): Filter = FadeOut(start, end, startLevel, endLevel).also { copyInto(it) }
}
