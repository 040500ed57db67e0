package filters

/** A fade that the fade-out button owns (level from startLevel down to endLevel). */
open class FadeOut(start: Int, end: Int, @JvmField var startLevel: Float, @JvmField var endLevel: Float) : Filter(start, end) {
    override fun levelAt(s: Int) = rampLevel(s, startLevel, endLevel)

    override fun copy(): Filter = FadeOut(start, end, startLevel, endLevel).also { copyInto(it) }
}
