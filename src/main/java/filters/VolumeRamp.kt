package filters

/** Volume that changes linearly between two levels (an envelope segment). */
class VolumeRamp(start: Int, end: Int, startLevel: Float, endLevel: Float) : Fade(start, end, startLevel, endLevel) {
    override fun copy(): Filter = VolumeRamp(start, end, startLevel, endLevel).also { copyInto(it) }
}
