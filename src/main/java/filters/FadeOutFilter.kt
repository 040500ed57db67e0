package filters

/** The fade-out at the tail of the track: full level down to silence. */
class FadeOutFilter(start: Int, end: Int) : FadeOut(start, end, 1f, 0f) {
    override fun copy(): Filter = FadeOutFilter(start, end).also { copyInto(it); it.startLevel = startLevel; it.endLevel = endLevel }
}
