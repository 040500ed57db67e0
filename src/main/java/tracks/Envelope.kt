package tracks

/** The track's volume envelope; [sample] is where it ends, the last sample of the trimmed track. */
class Envelope {
    @JvmField var sample = 0
}
