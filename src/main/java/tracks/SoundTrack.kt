package tracks

import app.sound.SoundFile
import app.sound.SoundTrackRenderer
import filters.Filter
import filters.FilterTrim

/**
 * The sound being edited: its format, filters (positions in samples of the trimmed timeline),
 * the selection and cursor (in pixels of the waveform), and playback through its renderer.
 */
class SoundTrack(@JvmField val audioFormat: Int) {
    @JvmField var audioInfo: AudioInfo? = null
    @JvmField val filters = ArrayList<Filter>()
    /** Every filter of the track: trims as well as level changes. */
    @JvmField val allFilters: ArrayList<Filter> = filters
    val sortedFilters = ArrayList<Filter>()
    var selectedFilter: Filter? = null
    var isEditing = false
    var playSelection = false
    var cursorPosition = 0
    var startMarker = 0
    var endMarker = 0
    var lengthInPixels = 0
    var pixelCount = 0
    var offset = 0
    var extraOffset = 0
    var zoomLevel = -1
    var insertPosition = 0
    @JvmField var envelope: Envelope? = Envelope()
    var soundFile: SoundFile? = null
        set(v) {
            field = v
            if (v != null && audioInfo == null) audioInfo = AudioInfo(v.sampleRate, v.channels, v.numSamples)
        }
    var renderer: SoundTrackRenderer? = null
    @JvmField var playing = false
    @JvmField var paused = false
    @JvmField var keepPosition = false
    /** Kept sections of the source as start/end pairs, in playing order. */
    var segments = IntArray(0)
    /** Told after every update so the views can redraw. */
    var changeListener: (() -> Unit)? = null

    var startPixel: Int
        get() = startMarker
        set(v) { startMarker = v }
    var endPixel: Int
        get() = endMarker
        set(v) { endMarker = v }

    val startSeconds: Float get() = if (soundFile == null) 0f else samplesAt(startMarker) / rate()

    fun select(f: Filter) {
        selectedFilter = f
        insertPosition = f.start
    }

    fun rate() = (audioInfo?.sampleRate ?: 44100).toFloat()

    fun durationSeconds() = (audioInfo?.numSamples ?: 0) / rate()

    fun trimLength(trim: FilterTrim) = trim.end - trim.start

    /** The filter, then (when [linked]) the ones chained after it. */
    fun relatedFilters(f: Filter, linked: Boolean): List<Filter> {
        val list = arrayListOf(f)
        var next = f.linkedNext
        while (linked && next != null && next !in list) {
            list.add(next)
            next = next.linkedNext
        }
        return list
    }

    /** Sample of pixel [px] at the zoom the waveform last reported. */
    fun samplesAt(px: Int) = soundFile?.let { (px.toLong() * SoundFile.FRAME / pixelsPerFrame()).toInt() } ?: 0

    private fun pixelsPerFrame(): Float {
        val frames = soundFile?.numFrames ?: 1
        return if (pixelCount > 0) pixelCount.toFloat() / frames else 1f
    }

    /**
     * Cuts out each trim not applied yet, shifting the filters after it, then sorts the filters,
     * works out the kept segments and the trimmed length; [notify] tells the views.
     */
    @JvmOverloads
    fun update(notify: Boolean = true) {
        for (t in filters.toList()) if (t is FilterTrim && !t.applied) applyTrim(t)
        sortedFilters.clear()
        sortedFilters.addAll(filters.sortedWith(compareBy<Filter> { it.start }.thenBy { (it as? FilterTrim)?.sourceStart ?: Int.MAX_VALUE }))
        refreshSegments()
        if (notify) changeListener?.invoke()
    }

    fun refreshSegments() {
        val info = audioInfo ?: return
        val pairs = ArrayList<Int>()
        var from = 0
        var shift = 0
        for (t in sortedFilters) if (t is FilterTrim && t in filters) {
            val len = trimLength(t)
            pairs.add(from); pairs.add(t.start + shift)
            shift += len
            from = t.start + shift
        }
        pairs.add(from); pairs.add(info.totalSamples)
        segments = pairs.toIntArray()
        info.numSamples = info.totalSamples - shift
        envelope?.sample = info.numSamples
    }

    private fun applyTrim(t: FilterTrim) {
        val s = t.start
        val e = t.end
        t.sourceStart = s + filters.filter { it is FilterTrim && it.applied && it.start <= s }.sumOf { trimLength(it as FilterTrim) }
        for (f in filters) {
            if (f === t) continue
            if (f is FilterTrim) {
                if (f.applied) f.start = map(f.start, s, e).also { f.end = it + trimLength(f) }
            } else {
                if (f.start in s..e || f.end in s..e) t.squeezed[f] = intArrayOf(if (f.start in s..e) f.start - s else -1, if (f.end in s..e) f.end - s else -1)
                f.start = map(f.start, s, e)
                f.end = map(f.end, s, e)
            }
        }
        t.applied = true
    }

    private fun map(x: Int, s: Int, e: Int) = if (x <= s) x else if (x < e) s else x - (e - s)

    /** Puts the samples of an applied trim back, moving what follows it. */
    fun restoreTrim(t: FilterTrim) {
        if (!t.applied) return
        val s = t.start
        val len = trimLength(t)
        for (f in filters) {
            if (f === t) continue
            if (f is FilterTrim) {
                if (f.applied && (f.start > s || f.start == s && f.sourceStart > t.sourceStart)) { f.start += len; f.end += len }
            } else {
                // Ends the cut moved onto its start go back to where they lay inside it.
                val kept = t.squeezed[f]
                f.start = if (kept != null && kept[0] >= 0 && f.start == s) s + kept[0] else if (f.start >= s) f.start + len else f.start
                f.end = if (kept != null && kept[1] >= 0 && f.end == s) s + kept[1] else if (f.end > s) f.end + len else f.end
            }
        }
        t.squeezed.clear()
        t.applied = false
    }

    /** Takes [f] out of the track, giving back the samples it cut if it is a trim. */
    fun removeFilter(f: Filter) {
        if (f is FilterTrim) restoreTrim(f)
        filters.remove(f)
        if (selectedFilter === f) selectedFilter = null
        update()
    }

    /** Position of the playback in seconds of the trimmed track. */
    fun getPosition() = renderer?.positionSeconds ?: 0f

    /** Stops playback; [callback] runs once it has stopped. */
    fun pause(callback: Function0<Unit>?) {
        paused = true
        val r = renderer
        if (r == null) {
            playing = false
            callback?.invoke()
        } else r.stop(callback)
    }

    fun release() {
        renderer?.stop(null)
        renderer = null
        soundFile?.release()
        soundFile = null
        changeListener = null
    }
}
