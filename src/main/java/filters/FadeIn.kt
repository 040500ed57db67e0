package filters

/** Volume filter: the range is played at a constant [level]. */
class FadeIn(start: Int, end: Int, @JvmField var level: Float) : Filter(start, end) {
    override fun kind() = 1

    override fun levelAt(s: Int) = level

    override fun copy(): Filter = FadeIn(start, end, level).also { copyInto(it) }
}
