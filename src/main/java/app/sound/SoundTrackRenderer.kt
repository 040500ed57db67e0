package app.sound

import android.app.Activity
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import com.pellania.audioextractor.MainActivity
import com.pellania.audioextractor.myviews.SoundTrackLayout
import filters.Filter
import filters.FilterTrim
import tracks.SoundTrack

/**
 * Plays a track: walks its kept segments of the source samples, applies its level filters and the
 * global volume the way the native render does, and writes the result to an AudioTrack on a worker
 * thread. Position and end are posted to the main thread.
 */
class SoundTrackRenderer(val activity: Activity, val soundFile: SoundFile) {
    var listener: SoundTrackLayout.PlayingEventsListener? = null
    /** The track view follows the playback through this. */
    var cursorListener: ((Float) -> Unit)? = null
    @Volatile var positionSeconds = 0f
    @Volatile private var stopRequested = false
    private var thread: Thread? = null
    private var track: SoundTrack? = null
    private val handler = Handler(Looper.getMainLooper())

    fun setPlayingEventsListener(l: SoundTrackLayout.PlayingEventsListener?) {
        listener = l
    }

    /** Plays [track] from [from] seconds up to [until] seconds of the trimmed track. */
    fun play(track: SoundTrack, from: Float, until: Float) {
        stop(null)
        val rate = soundFile.sampleRate
        val samples = soundFile.samples ?: return
        val levels = track.sortedFilters.filter { it !is FilterTrim && it.length() != 0 }.map { it.copy() }
        val segments = track.segments.copyOf()
        val first = (from * rate).toInt().coerceAtLeast(0)
        val last = minOf((until * rate).toLong(), track.audioInfo!!.numSamples.toLong()).toInt()
        val volume = MainActivity.volumeFactor()
        positionSeconds = from
        stopRequested = false
        this.track = track
        track.playing = true
        track.paused = false
        thread = Thread { run(track, samples.duplicate(), segments, levels, volume, first, last) }.also { it.start() }
    }

    private fun run(track: SoundTrack, samples: java.nio.ShortBuffer, segments: IntArray, levels: List<Filter>, volume: Float, first: Int, last: Int) {
        val ch = soundFile.channels
        val rate = soundFile.sampleRate
        val config = if (ch == 1) AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
        val size = maxOf(AudioTrack.getMinBufferSize(rate, config, AudioFormat.ENCODING_PCM_16BIT), SoundFile.FRAME * ch * 4)
        val out = AudioTrack(AudioManager.STREAM_MUSIC, rate, config, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM)
        out.play()
        val chunk = ShortArray(SoundFile.FRAME * ch)
        // seg walks the kept segments; base is the output position where segment seg begins
        var seg = 0
        var base = 0
        var pos = first
        while (!stopRequested && pos < last) {
            val n = minOf(SoundFile.FRAME, last - pos)
            for (i in 0 until n) {
                val p = pos + i
                while (seg + 3 < segments.size && p >= base + segments[seg + 1] - segments[seg]) {
                    base += segments[seg + 1] - segments[seg]
                    seg += 2
                }
                val src = segments[seg] + p - base
                var level = volume
                for (f in levels) if (p >= f.start + f.startPadding && p < f.end - f.endPadding) level *= f.levelAt(p)
                for (c in 0 until ch) {
                    val idx = src * ch + c
                    val v = if (idx < samples.limit()) samples.get(idx) * level else 0f
                    chunk[i * ch + c] = v.coerceIn(-32768f, 32767f).toInt().toShort()
                }
            }
            out.write(chunk, 0, n * ch)
            pos += n
            val seconds = pos / rate.toFloat()
            positionSeconds = seconds
            handler.post { if (!stopRequested) { listener?.onPositionChanged(seconds); cursorListener?.invoke(seconds) } }
        }
        out.stop()
        out.release()
        if (!stopRequested) {
            track.playing = false
            handler.post { listener?.onPlaybackEnded() }
        }
    }

    /** Stops the playback and waits for the worker; [callback] runs afterwards. */
    fun stop(callback: Function0<Unit>?) {
        stopRequested = true
        thread?.join()
        thread = null
        track?.playing = false
        callback?.invoke()
    }
}
