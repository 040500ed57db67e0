package filters

/** The fade-in at the head of the track: silence up to full level. */
class FadeInFilter(start: Int, end: Int) : Fade(start, end, 0f, 1f) {
    override fun copy(): Filter = FadeInFilter(start, end).also { copyInto(it); it.startLevel = startLevel; it.endLevel = endLevel }
}
