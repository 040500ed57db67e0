/*
 * Wraps a native library that is loaded when the companion is first used. The instance's mode
 * decides which native entry execute calls: 0 for raw samples, 1 for frame gains and 2 for
 * rendering to a path. notifyResult maps the returned code to the static listener.
 * updateJniWorkProgress forwards progress to that same listener. Because the listener is static,
 * every instance and caller shares one listener at a time.
 */
package com.pellania.audioextractor

import androidx.annotation.Keep
import com.pellania.audioextractor.audio.RawAudioInfo
import java.nio.ByteBuffer

class JNI {
    /**
     * Any value other than 0, 1 or 2 makes execute return 0 without a native call.
     */
    var mode = 0
    var normalizeAudio = false

    /**
     * Returns at once, and the result is delivered on the new thread. A null inputPath is passed,
     * so onFinished gets null.
     */
    fun runNativeTask(vararg args: Any) {
        stopItJni(false)
        // Runs the native work off the calling thread and reports the result to the listener
        Thread { notifyResult(execute(*args), null) }.start()
    }

    /**
     * Uses MODE_SAMPLES, which calls getRawSamplesJni, and replaces the shared static listener.
     */
    fun normalize(
        samples: ByteBuffer,
        outputSize: Int,
        totalFrames: Int,
        jniWorkListener: JniWorkListener
    ) {
        mode = MODE_SAMPLES
        listener = jniWorkListener
        runNativeTask(samples, outputSize, totalFrames)
    }

    /**
     * Modes 0 and 1 need (ByteBuffer, Int, Int), and mode 2 needs a String. A wrong type throws
     * ClassCastException, and too few arguments throw an index error.
     */
    fun execute(vararg args: Any?): Int {
        var result = 0
        when (mode) {
            MODE_SAMPLES -> result = getRawSamplesJni(
                args[0] as ByteBuffer,
                args[1] as Int,
                args[2] as Int
            )
            MODE_FRAME_GAINS -> result = getFrameGainsJni(
                args[0] as ByteBuffer,
                args[1] as Int,
                args[2] as Int
            )
            MODE_RENDER -> result = renderAudio(args[0] as String, normalizeAudio)
        }
        return result
    }

    /**
     * With no listener the result is dropped. Example: -100 calls onCancelled, while 0 or any
     * other unlisted code calls onFinished(inputPath).
     */
    fun notifyResult(result: Int, inputPath: String?) {
        if (listener != null) {
            when (result) {
                -1024 -> listener!!.onFailed()
                -100 -> listener!!.onCancelled()
                else -> listener!!.onFinished(inputPath)
            }
        }
    }

    interface JniWorkListener {
        fun onProgress(progress: Int)
        fun onFinished(result: String?)
        fun onFailed()
        fun onCancelled()
    }

    /**
     * Keeps the companion for the shrinker, so its members keep their names for the native side.
     */
    @Keep
    companion object {
        private const val MODE_SAMPLES = 0
        private const val MODE_FRAME_GAINS = 1
        private const val MODE_RENDER = 2

        //AUDIO PLAYER
        private external fun getRawSamplesJni(
            sourceBuffer: ByteBuffer?,
            outputSize: Int,
            totalFrames: Int
        ): Int

        private external fun getFrameGainsJni(
            sourceBuffer: ByteBuffer?,
            outputSize: Int,
            totalFrames: Int
        ): Int

        external fun setAudioSources(filenames: Array<String?>?, lengths: IntArray?): Int
        external fun releaseAudioSource(filename: String?)
        external fun isSourceLoaded(filename: String?): Boolean
        external fun updateGlobalVolume(musicGain: Float, voiceGain: Float)
        external fun updateTrimsArray(trims: IntArray?, start: Int, counter: Int)
        external fun seekAudioSample(time: Int, counter: Int, reelOffsets: IntArray?): Boolean
        external fun updateFiltersArray(volumeEnvelope: FloatArray?, start: Int, counter: Int)
        external fun updateVolumeProportion(proportion: Float)
        external fun getRawAudioInfo(track: Int): RawAudioInfo
        external fun getMusicNormFactor(): Float
        external fun setMusicNormFactor(normFactor: Float)
        external fun getVoiceNormFactor(): Float
        external fun setVoiceNormFactor(normFactor: Float)
        external fun stopItJni(canceled: Boolean)

        //AUDIO CREATOR
        private external fun renderAudio(outputPath: String?, enableNorm: Boolean): Int

        /**
         * Passes true to stopItJni; both AudioCreatorService.onDestroy and onTaskRemoved call
         * this.
         */
        fun cancelAudioCreation() {
            stopItJni(true)
        }

        external fun muteUnmuteMasterTrack(mute: Boolean)

        fun updateJniWorkProgress(progress: Int) {
            if (listener != null) {
                listener!!.onProgress(progress)
            }
        }

        @JvmField
        var listener: JniWorkListener? = null

        @JvmField
        val lock = Any()

        /**
         * Loads libnative.so and calls initialize before any external method of the companion can
         * run.
         */
        init {
            System.loadLibrary("native")
            initialize()
        }

        external fun setBitrate(bitrate: Int)

        external fun initialize()
    }
}
