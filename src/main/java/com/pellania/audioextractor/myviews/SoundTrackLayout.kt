/*
 * Stacks the waveform, the envelope overlay, two markers and a progress bar, and keeps the
 * SoundTrack's pixel positions in step with the waveform's zoom and scroll. Assigning soundTrack
 * installs the touch and marker handlers, then either reads the first audio source or schedules
 * the height job, after which showWaveform reveals the views and hooks the renderer's cursor.
 * Edits flow through addFilter, selectFilter and exitEditMode, which share the pending list and
 * the track's selection; onTrackChanged clamps positions before refreshFilters and updateMarkers
 * redraw. Screen x in this class is the waveform pixel minus offset and extraOffset.
 */
package com.pellania.audioextractor.myviews

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.sound.SoundFile
import app.soundtrack.SoundLoadCallback
import app.soundtrack.WaveformHeightsJob
import com.pellania.audioextractor.MainActivity
import com.pellania.audioextractor.R
import com.pellania.audioextractor.audio.MarkerView
import com.pellania.audioextractor.audio.WaveformView
import filters.FadeIn
import filters.FadeInFilter
import filters.FadeOutFilter
import filters.Filter
import filters.FilterTrim
import history.FilterAdd
import kotlinx.coroutines.launch
import tracks.SoundTrack
import kotlin.math.abs

/**
 * The editor's track: the waveform with the volume envelope over it, the start and end markers of
 * the selection, and the load progress. Positions (cursor, markers, offsets) are pixels of the
 * waveform, kept on the [SoundTrack]; filters are samples of the trimmed timeline.
 */
class SoundTrackLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    interface CommonEventsListener {
        fun onEnvelopeChanged()
        fun onWaveformTap()
        fun onTrackCleared()
        fun onTrimRequested(timeInSec: Float, filter: Filter?)
        fun onPlaybackStart()
        fun onPlaybackPause()
        fun onDiscardAll()
        fun onPlaybackRefresh()
        fun onSeekDone()
        fun onFlingDone()
    }

    /**
     * Optional; when set, a tap away from any filter seeks through onSeekTo instead of reaching
     * filterListener, and a drag past the touch slop is bracketed by onSeekStart and onSeekEnd.
     */
    interface PlaybackListener {
        fun onSeekStart()
        fun onSeekEnd()
        fun onSeekTo(pixel: Int)
    }

    interface PlayingEventsListener {
        fun onPositionChanged(position: Float)
        fun onPlaybackEnded()
    }

    val density = resources.displayMetrics.density
    val waveform = WaveformView(context, null)
    val envolvente = EnvelopeView(context)
    val startMarker = MarkerView(context, null)
    val endMarker = MarkerView(context, null)
    val progress = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private var commonEventsListener: CommonEventsListener? = null
    private var playbackListener: PlaybackListener? = null
    /**
     * These four are overwritten by installListeners each time a non-null track is assigned.
     */
    var filterListener: ((Filter?, Float) -> Unit)? = null
    var markerListener: MarkerView.MarkerListener? = null
    var scrollListener: ((Int) -> Unit)? = null
    var zoomListener: ((Int) -> Unit)? = null
    /**
     * waveformReady gates canEdit and setZoom and goes false again when the track is cleared;
     * nothing here clears isLoaded once it is set.
     */
    var waveformReady = false
    var isLoaded = false
    /** Edited since the session was saved. */
    @get:JvmName("isEditDirty") var isDirty = false
    /** Reels loaded: 0 while the sound is still being read. */
    var nReel = 0
    /**
     * setZoom scrolls so that zoomCenterSample ends up at view x zoomCenterX; callers set both
     * before zooming.
     */
    var zoomCenterSample = 0
    var zoomCenterX = 0
    /**
     * A negative value makes setZoom take the marker samples from the current marker pixels.
     */
    var zoomStartSample = -1
    var zoomEndSample = -1
    /**
     * Filters added by addFilter and not yet confirmed; insertedFilters hands them over, and
     * exitEditMode removes from the track those still listed here.
     */
    private val pending = ArrayList<Filter>()

    var soundTrack: SoundTrack? = null
        set(value) {
            field = value
            waveform.track = value
            // Clearing the track resets the ready state and returns before any listener is
            // installed.
            if (value == null) {
                waveformReady = false
                nReel = 0
                return
            }
            installListeners()
            value.changeListener = { onTrackChanged() }
            // Without a sound file the source is read first; otherwise the height job is posted to
            // run on a later main-thread pass, because it reads the waveform's width.
            if (value.soundFile == null) load() else postOnWaveform { onWaveformReady(this, false) }
        }

    val track: SoundTrack? get() = soundTrack

    /**
     * Walks the ContextWrapper chain to the Activity; the cast throws ClassCastException unless
     * the host is a MainActivity.
     */
    val activity: MainActivity
        get() {
            var c = context
            while (c !is Activity && c is ContextWrapper) c = c.baseContext
            return c as MainActivity
        }

    /**
     * With no track this reads 0, and a write is dropped.
     */
    var extraOffset: Int
        get() = soundTrack?.extraOffset ?: 0
        set(v) { soundTrack?.extraOffset = v }

    val extraOffsetInSamples: Int get() = waveform.pixelsToSamples(extraOffset)

    val zoomLevel: Int get() = waveform.zoomLevel

    val startMarkerSeconds: Float get() = waveform.pixelsToSeconds(soundTrack?.startMarker ?: 0)

    val masterStartMarkerSeconds: Float get() = startMarkerSeconds


    fun setCommonEventsListener(l: CommonEventsListener?) {
        commonEventsListener = l
    }

    fun setPlaybackListener(l: PlaybackListener?) {
        playbackListener = l
    }

    fun postOnWaveform(block: () -> Unit) {
        waveform.post(block)
    }

    /** Gives the source to the engine and reads its sound; the waveform shows once it is read. */
    private fun load() {
        // With no audio source, nothing is loaded and nothing is reported.
        val path = activity.audioSources.firstOrNull()?.path ?: return
        val file = SoundFile(path)
        file.listener = SoundLoadCallback(this, file)
        // The block shows an error toast, drops the audio sources and reports onTrackCleared; post
        // runs it from the main thread's queue.
        file.load {
            post {
                Toast.makeText(context, R.string.couldnt_open_audio, Toast.LENGTH_LONG).show()
                activity.audioSources.clear()
                commonEventsListener?.onTrackCleared()
            }
        }
    }

    private fun installListeners() {
        // The markers were given markerForwarder in init, so swapping this field reroutes their
        // touches without touching the markers.
        markerListener = markerHandler
        filterListener = { f, seconds -> commonEventsListener?.onTrimRequested(seconds, f) }
        scrollListener = { commonEventsListener?.onSeekDone() }
        zoomListener = { commonEventsListener?.onPlaybackRefresh() }
        envolvente.setOnFingerTouchListener { commonEventsListener?.onEnvelopeChanged() }
        waveform.setListener(touchHandler)
    }

    fun resetPlaybackBounds() {
        val trk = soundTrack ?: return
        trk.startMarker = 0
        trk.endMarker = waveform.lengthInPixels
        trk.cursorPosition = 0
    }

    /** Works out the kept segments and the trimmed length without touching the views. */
    fun recomputeTrimOffsets() {
        val trk = soundTrack ?: return
        trk.update(false)
        trk.lengthInPixels = waveform.lengthInPixels
    }

    fun addNonTrimFiltersToWaveform() {
        waveform.clearFilters()
        // The waveform's filter list is cleared and rebuilt from the track's list on every call.
        soundTrack?.filters?.forEach { if (it !is FilterTrim) waveform.addFilter(it) }
    }

    /** Called on the main thread once the heights are ready. */
    private fun showWaveform(fresh: Boolean) {
        val trk = soundTrack ?: return
        progress.visibility = View.GONE
        waveform.visibility = View.VISIBLE
        envolvente.visibility = View.VISIBLE
        visibility = View.VISIBLE
        waveformReady = true
        isLoaded = true
        nReel = 1
        // The renderer reports playback time in seconds; it is turned into a cursor pixel, and the
        // view scrolls to keep the cursor visible.
        trk.renderer?.cursorListener = { seconds ->
            trk.cursorPosition = waveform.secondsToPixels(seconds.toDouble())
            startAutoScrollAndRefresh()
        }
        refresh()
        // A sound just read reports onTrackCleared before onPlaybackStart.
        if (fresh) commonEventsListener?.onTrackCleared()
        commonEventsListener?.onPlaybackStart()
    }

    /** Redraws after an edit; an edit mode left without a selection ends here. */
    fun refresh() {
        val trk = soundTrack ?: return
        // Exiting also drops the pending filters and hides the markers before the redraw.
        if (trk.isEditing && trk.selectedFilter == null) exitEditMode()
        onTrackChanged()
    }

    private fun onTrackChanged() {
        val trk = soundTrack ?: return
        trk.pixelCount = waveform.pixelCount
        trk.lengthInPixels = waveform.lengthInPixels
        trk.cursorPosition = trk.cursorPosition.coerceIn(0, trk.lengthInPixels)
        // The end is clamped first so the start can be clamped to it: length 500 with end 620 and
        // start 600 gives end 500 and start 500.
        trk.endMarker = trk.endMarker.coerceIn(0, trk.lengthInPixels)
        trk.startMarker = trk.startMarker.coerceIn(0, trk.endMarker)
        // Markers show in edit mode for a plain marker selection or a FadeIn; any other selected
        // filter hides them.
        val visible = trk.isEditing && (trk.selectedFilter == null || trk.selectedFilter is FadeIn)
        startMarker.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        endMarker.visibility = startMarker.visibility
        refreshFilters()
        updateMarkers()
    }

    fun refreshFilters() {
        addNonTrimFiltersToWaveform()
        // Trim filters are added after all the others, so they come last in the waveform's list.
        soundTrack?.filters?.forEach { if (it is FilterTrim) waveform.addFilter(it) }
        invalidateFilters()
        updateEnvelopePath()
    }

    fun invalidateFilters() {
        // Dropping the cached bitmap makes the next draw repaint the filters instead of reusing
        // the old image.
        waveform.cachedBitmap = null
        waveform.invalidate()
    }

    fun rebuildFilters() {
        soundTrack?.update()
        refreshFilters()
    }

    fun refreshPlaybackState() {
        commonEventsListener?.onPlaybackRefresh()
        updateEnvelopePath()
        waveform.invalidate()
    }

    /** Places the markers over their pixels; a selected volume filter follows them. */
    fun updateMarkers() {
        val trk = soundTrack ?: return
        val offset = trk.offset + trk.extraOffset
        // Centres each marker on its pixel: marker 300, offset 100 and width 48 give translationX
        // 176.
        startMarker.translationX = trk.startMarker - offset - startMarker.paramWidth / 2f
        endMarker.translationX = trk.endMarker - offset - endMarker.paramWidth / 2f
        val sel = trk.selectedFilter
        // While a FadeIn is being edited, its sample range follows the markers, so dragging a
        // marker resizes the filter.
        if (trk.isEditing && sel is FadeIn) {
            sel.start = waveform.pixelsToSamples(trk.startMarker)
            sel.end = waveform.pixelsToSamples(trk.endMarker)
        }
        updateEnvelopePath()
        waveform.invalidate()
    }

    fun updateEnvelopePath() {
        val trk = soundTrack ?: return
        val offset = (trk.offset + trk.extraOffset).toFloat()
        val sel = trk.selectedFilter as? FadeIn
        // With no FadeIn selected the span is cleared, which leaves an empty path.
        envolvente.setSpan(sel, waveform.samplesToPixels(sel?.start ?: 0) - offset, waveform.samplesToPixels(sel?.end ?: 0) - offset)
        invalidateFilters()
    }

    fun updateControlPoints(force: Boolean) {
        val sel = soundTrack?.selectedFilter
        envolvente.controlPointsVisible = sel is FadeIn
        // force only keeps an already active envelope on; it cannot switch the envelope on unless
        // a FadeIn is selected.
        envolvente.isActive = sel is FadeIn || force && envolvente.isActive
        if (sel is FadeIn) {
            startMarker.visibility = View.VISIBLE
            endMarker.visibility = View.VISIBLE
        }
        updateMarkers()
        envolvente.invalidate()
    }

    fun canEdit() = waveformReady && soundTrack != null && !activity.isProcessing

    fun selectFilter(f: Filter) {
        val trk = soundTrack ?: return
        trk.select(f)
        // The markers jump to the filter's own sample range.
        trk.startMarker = waveform.samplesToPixels(f.start)
        trk.endMarker = waveform.samplesToPixels(f.end)
        envolvente.isSelected = true
        updateMarkers()
    }

    /** Filters added since the last confirmation, handed over once. */
    fun insertedFilters(): ArrayList<Filter> = ArrayList(pending).also { pending.clear() }

    fun insertFilter(f: Filter) {
        // Unlike addFilter, this neither checks for a duplicate nor marks the filter as pending.
        soundTrack?.filters?.add(f)
        soundTrack?.update()
    }

    /** Shows [f], a filter of the track, on the waveform. */
    fun drawFilter(f: Filter) {
        if (soundTrack == null) return
        waveform.addFilter(f)
        invalidateFilters()
    }

    /** Adds [f] (once) as the selection being edited. */
    fun addFilter(f: Filter) {
        val trk = soundTrack ?: return
        // Only a filter new to the track becomes pending; adding one again just reselects it.
        if (f !in trk.filters) {
            trk.filters.add(f)
            pending.add(f)
        }
        trk.isEditing = true
        trk.update()
        selectFilter(f)
        drawFilter(f)
        updateEnvelopePath()
    }

    fun removeFilter(f: Filter?) {
        val trk = soundTrack ?: return
        if (f == null) return
        // The insert position is set to the removed filter's start before the track drops the
        // filter.
        trk.insertPosition = f.start
        pending.remove(f)
        trk.removeFilter(f)
        waveform.filters.remove(f)
        invalidateFilters()
    }

    /** Drops the selection when it is the plain marker selection or not confirmed yet. */
    fun deleteSelected() {
        val trk = soundTrack ?: return
        val sel = trk.selectedFilter ?: return
        // A confirmed filter of another type stays on the track and is only deselected.
        if (sel is FadeIn || sel in pending) removeFilter(sel)
        trk.selectedFilter = null
    }

    fun deleteFilter(f: Filter, redraw: Boolean) {
        removeFilter(f)
        if (redraw) refresh()
    }

    /**
     * Three seconds of samples at the track's rate, or at 44100 without a track, capped at end; at
     * 44100 that is 132300.
     */
    private fun fadeLength(end: Int): Int = minOf(end, (soundTrack?.rate() ?: 44100f).toInt() * 3)

    private fun selection(): IntArray? {
        val trk = soundTrack ?: return null
        val a = waveform.pixelsToSamples(trk.startMarker)
        val b = waveform.pixelsToSamples(trk.endMarker)
        // Null for an empty or reversed selection, or one as wide as the track: with length 1000,
        // markers at 0 and 1000 give null.
        return if (b > a && trk.endMarker - trk.startMarker < trk.lengthInPixels) intArrayOf(a, b) else null
    }

    /** The fade that ends at the selection's end (a fade-in), or at most 3 s from the start. */
    fun getOrCreateFadeOut(end: Int): Filter {
        // An existing FadeInFilter is returned as it is, whatever end is passed.
        soundTrack?.filters?.firstOrNull { it is FadeInFilter }?.let { return it }
        val s = selection()
        return if (s != null) FadeInFilter(s[0], minOf(s[1], end)) else FadeInFilter(0, fadeLength(end))
    }

    /** The fade that starts at the selection's start (a fade-out), or at most 3 s before [end]. */
    fun getOrCreateFadeIn(end: Int): Filter {
        soundTrack?.filters?.firstOrNull { it is FadeOutFilter }?.let { return it }
        val s = selection()
        // With no selection at 44100 and end 500000, this spans 367700 to 500000.
        return if (s != null) FadeOutFilter(s[0], minOf(s[1], end)) else FadeOutFilter(end - fadeLength(end), end)
    }

    /** Short fades at both edges of what is kept, a tenth of [length] at most 50 ms. */
    fun createStartFade(length: Int): Filter = FadeInFilter(0, edgeFade(length))

    fun createEndFade(length: Int): Filter {
        val end = soundTrack?.audioInfo?.numSamples ?: length
        // Ends at the file's sample count when that is known, otherwise at length.
        return FadeOutFilter(end - edgeFade(length), end)
    }

    /**
     * A tenth of length, capped at a twentieth of a second: length 10000 at 44100 gives min(1000,
     * 2205) = 1000.
     */
    private fun edgeFade(length: Int) = minOf(length / 10, ((soundTrack?.rate() ?: 44100f) / 20).toInt())

    /** Keeps the selection's start as the cursor, where a cut made from the selection lands. */
    fun saveSelection() {
        val trk = soundTrack ?: return
        trk.cursorPosition = trk.startMarker
    }

    /** Leaves edit mode: an unchanged marker selection and unconfirmed filters are dropped, a changed volume is kept. */
    fun exitEditMode() {
        val trk = soundTrack ?: return
        val sel = trk.selectedFilter
        trk.isEditing = false
        trk.selectedFilter = null
        // Iterates over a copy because removeFilter takes each filter out of pending.
        for (f in pending.toList()) removeFilter(f)
        // The membership check skips a selection that the pending loop has already removed.
        if (sel is FadeIn && sel in trk.filters) {
            // A level of exactly 1 or an empty span is dropped; any other result becomes an undo
            // step.
            if (sel.level == 1f || sel.length() <= 0) removeFilter(sel)
            else activity.addUndoTask(FilterAdd(activity, sel, nReel))
        }
        envolvente.isActive = false
        envolvente.controlPointsVisible = false
        waveform.setShowBorders(false)
        startMarker.visibility = View.INVISIBLE
        endMarker.visibility = View.INVISIBLE
        updateEnvelopePath()
    }

    fun setOffset(offset: Int) {
        val trk = soundTrack ?: return
        // The offset may reach the length minus half the view, so the last pixel can sit at the
        // centre: length 1000 and width 800 cap it at 600, and maxOf keeps the cap at 0 for short
        // tracks.
        trk.offset = offset.coerceIn(0, maxOf(0, trk.lengthInPixels - waveform.width / 2))
    }

    fun applyOffset() {
        updateMarkers()
        invalidateFilters()
    }

    fun scrollToSample(sample: Int) {
        setOffset(waveform.samplesToPixels(sample) - waveform.width / 2)
        applyOffset()
    }

    fun resetWaveform() {
        soundTrack?.offset = 0
        resetPlaybackBounds()
        invalidateFilters()
    }

    /** Changes the zoom, keeping [zoomCenterSample] under [zoomCenterX] and the markers on their samples. */
    fun setZoom(level: Int) {
        val trk = soundTrack ?: return
        if (!waveformReady) return
        // The marker and cursor positions are read as samples before the zoom changes, since a
        // pixel stands for a different sample afterwards.
        val cursor = waveform.pixelsToSamples(trk.cursorPosition)
        val start = if (zoomStartSample >= 0) zoomStartSample else waveform.pixelsToSamples(trk.startMarker)
        val end = if (zoomEndSample >= 0) zoomEndSample else waveform.pixelsToSamples(trk.endMarker)
        waveform.setZoom(level)
        trk.zoomLevel = waveform.zoomLevel
        trk.cursorPosition = waveform.samplesToPixels(cursor)
        trk.startMarker = waveform.samplesToPixels(start)
        trk.endMarker = waveform.samplesToPixels(end)
        trk.lengthInPixels = waveform.lengthInPixels
        trk.pixelCount = waveform.pixelCount
        setOffset(waveform.samplesToPixels(zoomCenterSample) - zoomCenterX)
        zoomListener?.invoke(trk.zoomLevel)
        refresh()
    }

    /** Starts playing from [seconds], or pauses when already playing. */
    fun seekToSeconds(seconds: Float) {
        val trk = soundTrack ?: return
        val r = trk.renderer ?: return
        // A call while playing pauses, and seconds is ignored.
        if (trk.playing) trk.pause(null) else {
            trk.cursorPosition = waveform.secondsToPixels(seconds.toDouble())
            // Playback stops at the end marker when only the selection plays, otherwise at the
            // track's end.
            val until = if (trk.playSelection) waveform.pixelsToSeconds(trk.endMarker) else trk.durationSeconds()
            r.play(trk, seconds, until)
        }
        commonEventsListener?.onPlaybackRefresh()
        startAutoScrollAndRefresh()
    }

    /** Moves the cursor to [seconds]; a running playback goes on from there. */
    fun setPlaybackTime(seconds: Float) {
        val trk = soundTrack ?: return
        trk.cursorPosition = waveform.secondsToPixels(seconds.toDouble())
        if (trk.playing) {
            val until = if (trk.playSelection) waveform.pixelsToSeconds(trk.endMarker) else trk.durationSeconds()
            // A running playback restarts from the new time, with the same end rule as
            // seekToSeconds.
            trk.renderer?.play(trk, seconds, until)
        }
        startAutoScrollAndRefresh()
    }

    /** Scrolls so the cursor stays in view, then redraws. */
    fun startAutoScrollAndRefresh() {
        val trk = soundTrack ?: return
        val x = trk.cursorPosition - trk.offset - trk.extraOffset
        // Example: width 800, offset 100 and cursor 950 give x 850, which is off screen, so the
        // offset becomes 550 and the cursor sits at the centre.
        if (waveform.width > 0 && (x < 0 || x > waveform.width)) setOffset(trk.cursorPosition - waveform.width / 2)
        applyOffset()
    }

    /** Forwards marker touches to [markerListener] while one is installed. */
    private val markerForwarder = object : MarkerView.MarkerListener {
        override fun onDrag(markerView: MarkerView, x: Float) { markerListener?.onDrag(markerView, x) }
        override fun onPress(x: Float) { markerListener?.onPress(x) }
        override fun onRelease() { markerListener?.onRelease() }
    }

    /**
     * Drags are measured from the press point and the marker positions at press time, not
     * accumulated.
     */
    private val markerHandler = object : MarkerView.MarkerListener {
        var touchX = 0f
        var touchStart = 0
        var touchEnd = 0

        override fun onPress(x: Float) {
            val trk = soundTrack ?: return
            touchX = x
            touchStart = trk.startMarker
            touchEnd = trk.endMarker
            commonEventsListener?.onPlaybackPause()
        }

        override fun onDrag(markerView: MarkerView, x: Float) {
            val trk = soundTrack ?: return
            val dx = (x - touchX).toInt()
            // The start stays between 0 and the end marker, and the end between the start and the
            // length: with a press at x 100 and end 400, a drag to x 450 gives 750, which is
            // clamped to a length of 600.
            if (markerView === startMarker) trk.startMarker = (touchStart + dx).coerceIn(0, trk.endMarker)
            else trk.endMarker = (touchEnd + dx).coerceIn(trk.startMarker, trk.lengthInPixels)
            updateMarkers()
            refreshPlaybackState()
        }

        override fun onRelease() {
            // A release reports an envelope change only while a filter is selected.
            if (soundTrack?.selectedFilter != null) commonEventsListener?.onEnvelopeChanged()
        }
    }

    /** Drags scroll the waveform; a tap on a filter asks about it, elsewhere it seeks. */
    private val touchHandler = object : WaveformView.Listener {
        var downX = 0f
        var downOffset = 0
        var moved = false

        override fun waveformTouchStart(x: Float) {
            val trk = soundTrack ?: return
            downX = x
            downOffset = trk.offset
            moved = false
            commonEventsListener?.onPlaybackRefresh()
        }

        override fun waveformTouchMove(x: Float) {
            // Moves within the touch slop are ignored until the first one beyond it; after that,
            // every move scrolls.
            if (!moved && abs(x - downX) < ViewConfiguration.get(context).scaledTouchSlop) return
            if (!moved) playbackListener?.onSeekStart()
            moved = true
            // Dragging right lowers the offset, so the content moves with the finger.
            setOffset(downOffset - (x - downX).toInt())
            applyOffset()
            scrollListener?.invoke(soundTrack?.offset ?: 0)
        }

        override fun waveformTouchEnd(x: Float) {
            val trk = soundTrack ?: return
            if (moved) {
                playbackListener?.onSeekEnd()
                commonEventsListener?.onFlingDone()
                return
            }
            // The view x becomes a waveform pixel, clamped to the track's length.
            val px = (x + trk.offset + trk.extraOffset).toInt().coerceIn(0, trk.lengthInPixels)
            val sample = waveform.pixelsToSamples(px)
            // The hit tolerance is 8 dp converted to samples.
            val slop = waveform.pixelsToSamples((8 * density).toInt())
            if (trk.playing) commonEventsListener?.onWaveformTap()
            // A trim filter whose start lies within the tolerance wins; failing that, and only
            // outside edit mode, the first other filter whose half-open range holds the sample is
            // taken.
            val hit = trk.filters.firstOrNull { it is FilterTrim && abs(it.start - sample) <= slop }
                ?: if (trk.isEditing) null else trk.filters.firstOrNull { it !is FilterTrim && sample >= it.start && sample < it.end }
            // A hit goes to filterListener with the tap time; without one, the tap seeks when a
            // playback listener is set, otherwise it reports a null filter with the time.
            if (hit != null) filterListener?.invoke(hit, waveform.pixelsToSeconds(px))
            else if (playbackListener != null) playbackListener?.onSeekTo(px)
            else filterListener?.invoke(null, waveform.pixelsToSeconds(px))
        }
    }

    init {
        // Child order sets drawing order: the waveform at the bottom, then the envelope, then the
        // markers, and the progress bar on top.
        addView(waveform, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(envolvente, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val size = (24 * density).toInt()
        for (m in listOf(startMarker, endMarker)) {
            m.setImageResource(if (m === startMarker) R.drawable.ic_marker_start else R.drawable.ic_marker_end)
            m.visibility = View.INVISIBLE
            m.setListener(markerForwarder)
            addView(m, LayoutParams(size, LayoutParams.MATCH_PARENT))
        }
        progress.max = 100
        progress.visibility = View.GONE
        addView(progress, LayoutParams(LayoutParams.MATCH_PARENT, (8 * density).toInt()))
    }

    companion object {
        /** Builds the heights on a worker, then shows the waveform; [fresh] for a sound just read. */
        @JvmStatic
        fun onWaveformReady(layout: SoundTrackLayout, fresh: Boolean) {
            if (layout.soundTrack?.soundFile == null) return
            // Launched in the activity's lifecycleScope, so the coroutine is cancelled when the
            // activity is destroyed; the job takes the waveform's width at launch.
            layout.activity.lifecycleScope.launch {
                WaveformHeightsJob({ layout.showWaveform(fresh) }, layout.waveform.width, layout).run()
            }
        }

        @JvmStatic
        fun getValidEnd(layout: SoundTrackLayout) = layout.waveform.lengthInPixels
    }
}
