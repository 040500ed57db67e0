package app.sound

import com.pellania.audioextractor.JNI
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.IntBuffer
import java.nio.ShortBuffer

/**
 * The decoded sound of one source: its samples (interleaved 16-bit) and one gain per frame of
 * 1024 samples, both read from the native engine on a worker thread. [listener] hears of the start,
 * the progress and the end of the load.
 */
class SoundFile(val path: String) : JNI.JniWorkListener {
    interface Listener {
        fun onStarted()
        fun onProgress(progress: Int)
        fun onGainsLoaded()
    }

    var listener: Listener? = null
    var sampleRate = 0
    var channels = 0
    var numSamples = 0
    var numFrames = 0
    var samples: ShortBuffer? = null
    var gainsBuffer: IntBuffer? = null
    var frameGains: IntArray? = null
    private var numGains = 0
    @Volatile var released = false

    private var failure: () -> Unit = {}

    /** Reads the source on a worker thread; [onFailed] runs there if the engine can't open or read it. */
    fun load(onFailed: () -> Unit) {
        failure = onFailed
        Thread { if (open()) read() else onFailed() }.start()
    }

    /** Makes the source the engine's only one (its track 0) and reads its format. */
    private fun open(): Boolean {
        val lengths = IntArray(1)
        synchronized(JNI.lock) {
            JNI.initialize()
            if (JNI.setAudioSources(arrayOf(path), lengths) == 0) return false
        }
        val info = JNI.getRawAudioInfo(0)
        sampleRate = info.sampleRate
        channels = info.nChannels
        numSamples = if (lengths[0] > 0) lengths[0] else info.estimatedNumSamples
        numFrames = (numSamples + FRAME - 1) / FRAME
        return sampleRate > 0 && channels > 0 && numSamples > 0
    }

    /** The engine copies the samples on its own thread and reports back to this listener. */
    private fun read() {
        listener?.onStarted()
        val raw = ByteBuffer.allocateDirect(numSamples * channels * 2).order(ByteOrder.nativeOrder())
        samples = raw.asShortBuffer()
        JNI().normalize(raw, raw.capacity(), numFrames, this)
    }

    /** Copies the gains the engine wrote into [frameGains]. */
    fun computeGains() {
        val buf = gainsBuffer ?: return
        frameGains = IntArray(numGains) { buf.get(it) }
    }

    override fun onProgress(progress: Int) {
        listener?.onProgress(progress)
    }

    /** The samples are in: the engine then gives one gain per frame for the waveform. */
    override fun onFinished(result: String?) {
        if (JNI.listener === this) JNI.listener = null
        val jni = JNI()
        jni.mode = 1
        val gains = ByteBuffer.allocateDirect(numFrames * 4).order(ByteOrder.nativeOrder())
        val n = synchronized(JNI.lock) { jni.execute(gains, gains.capacity(), numFrames) }
        gainsBuffer = gains.asIntBuffer()
        numGains = n.coerceIn(0, numFrames)
        if (!released) listener?.onGainsLoaded()
    }

    override fun onFailed() {
        if (JNI.listener === this) JNI.listener = null
        failure()
    }

    override fun onCancelled() = onFailed()

    fun release() {
        released = true
        samples = null
        gainsBuffer = null
    }

    companion object {
        const val FRAME = 1024
    }
}
