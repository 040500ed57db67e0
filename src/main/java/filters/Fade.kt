package filters

/** Level goes linearly from [startLevel] to [endLevel] over the range (padding excluded). */
open class Fade(start: Int, end: Int, @JvmField var startLevel: Float, @JvmField var endLevel: Float) : Filter(start, end) {
    override fun levelAt(s: Int) = rampLevel(s, startLevel, endLevel)

    override fun copy(): Filter = Fade(start, end, startLevel, endLevel).also { copyInto(it) }
}
