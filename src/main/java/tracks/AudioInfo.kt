package tracks

/** Sound format of a track; numSamples is what is left after the trims, totalSamples the source length. */
class AudioInfo(@JvmField val sampleRate: Int, @JvmField val channels: Int, @JvmField val totalSamples: Int) {
    @JvmField var numSamples = totalSamples
}
