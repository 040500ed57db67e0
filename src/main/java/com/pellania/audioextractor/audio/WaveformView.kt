/*
 * Draws a sound track as one vertical line per pixel into an off-screen bitmap, then draws the
 * selection, borders and cursor directly on top on every draw. Samples, pixels and seconds convert
 * through pixelsPerFrame, which comes from fitToWidth and zoomLevel, so fitToWidth has to run
 * after heights is set. setZoom, addFilter and clearFilters drop the bitmap, and onDraw also
 * rebuilds it when the size or its cache key changes. Touch x positions go to the Listener.
 */
package com.pellania.audioextractor.audio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.sound.SoundFile
import filters.Filter
import filters.FilterTrim
import tracks.SoundTrack

/**
 * Draws the heights of the track's frames (one per 1024 samples), scrolled by the track's offset,
 * with the filters, the selection borders and the cursor over them. Pixels, samples and seconds
 * are converted at the current zoom: zoom level 4 fits the whole source in the view width, each
 * level below doubles the scale.
 */
class WaveformView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    interface Listener {
        fun waveformTouchStart(x: Float)
        fun waveformTouchMove(x: Float)
        fun waveformTouchEnd(x: Float)
    }

    var track: SoundTrack? = null
    var soundFile: SoundFile? = null
    var sampleRate = 44100
    var samplesPerPixel = SoundFile.FRAME
    /**
     * Until setZoom runs, -1 is clamped to level 0 in pixelsPerFrame, which draws at 16 times the
     * fit scale.
     */
    var zoomLevel = -1
    var heights: FloatArray? = null
    var cachedBitmap: Bitmap? = null
    var cachedCanvas: Canvas? = null
    var density = 1f
    var samplesBuffer: Any? = null
    var peaksBuffer: Any? = null
    var minBuffer: Any? = null
    var maxBuffer: Any? = null
    val mTimecodePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    val filters = ArrayList<Filter>()
    private var listener: Listener? = null
    private var showBorders = false
    private var fitPixelsPerFrame = 1f
    /**
     * Holds the key string from the last bitmap rebuild; onDraw compares it with a fresh key to
     * decide whether the cached waveform is stale.
     */
    private var cacheKey = ""
    private val linePaint = Paint().apply { color = Color.rgb(80, 200, 255) }
    private val trimPaint = Paint().apply { color = Color.RED; strokeWidth = 3f }
    private val filterPaint = Paint().apply { color = Color.argb(70, 255, 200, 0) }
    private val selectionPaint = Paint().apply { color = Color.argb(50, 255, 255, 255) }
    private val borderPaint = Paint().apply { color = Color.YELLOW; strokeWidth = 3f }
    private val cursorPaint = Paint().apply { color = Color.WHITE; strokeWidth = 2f }

    /** Pixels for one frame of 1024 samples at the current zoom. */
    val pixelsPerFrame: Float get() = fitPixelsPerFrame * (1 shl (4 - zoomLevel.coerceIn(0, 4)))

    /** Length of the whole source, untrimmed, in pixels. */
    val pixelCount: Int get() = ((heights?.size ?: 0) * pixelsPerFrame).toInt()

    /** Length of the trimmed track in pixels. */
    val lengthInPixels: Int get() = samplesToPixels(track?.audioInfo?.numSamples ?: 0)

    fun setZoom(level: Int) {
        zoomLevel = level.coerceIn(0, 4)
        cachedBitmap = null
    }

    /** Works out the scale at which the whole source spans [width] pixels. */
    fun fitToWidth(width: Int) {
        val frames = heights?.size ?: 0
        // With no heights, this falls back to one pixel per frame. For example, 800 pixels over
        // 400 frames gives 2 pixels per frame.
        fitPixelsPerFrame = if (frames > 0) width / frames.toFloat() else 1f
    }

    /**
     * The float scale truncates the result. At 2 pixels per frame and 1024 samples per pixel,
     * 44100 samples give 86 pixels.
     */
    fun samplesToPixels(samples: Int) = (samples.toLong() * pixelsPerFrame / samplesPerPixel).toInt()
    fun sampleToPixel(sample: Int) = samplesToPixels(sample)
    /**
     * This reverses samplesToPixels but loses the truncated part. At the same scale, 86 pixels
     * give back 44032 samples, not 44100.
     */
    fun pixelsToSamples(pixels: Int) = (pixels * samplesPerPixel / pixelsPerFrame).toInt()
    fun pixelsToSeconds(pixels: Int) = pixelsToSamples(pixels) / sampleRate.toFloat()
    fun pixelToSeconds(pixels: Int) = pixelsToSeconds(pixels)
    fun secondsToPixels(seconds: Double) = samplesToPixels((seconds * sampleRate).toInt())

    fun setShowBorders(show: Boolean) {
        showBorders = show
        invalidate()
    }

    fun addFilter(f: Filter) {
        // A duplicate filter is ignored, but the bitmap is still dropped, so the next onDraw
        // allocates and redraws it.
        if (f !in filters) filters.add(f)
        cachedBitmap = null
    }

    fun clearFilters() {
        filters.clear()
        cachedBitmap = null
    }

    fun setListener(l: Listener?) {
        listener = l
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false for ACTION_DOWN means Android delivers no later events of that gesture
        // to this view.
        val l = listener ?: return false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> l.waveformTouchStart(event.x)
            MotionEvent.ACTION_MOVE -> l.waveformTouchMove(event.x)
            MotionEvent.ACTION_UP -> l.waveformTouchEnd(event.x)
        }
        return true
    }

    /** Frame of the source heard at pixel [px] of the trimmed track. */
    private fun frameAt(px: Int, segments: IntArray): Int {
        var s = pixelsToSamples(px)
        var i = 0
        // Segments are read as start/end sample pairs laid end to end. The loop subtracts whole
        // segment lengths until s falls inside one. It stops at the last pair, so a position past
        // the end runs on from the last segment's start. With [0,1000,5000,8000] and s=1500, it
        // returns (5000+500)/samplesPerPixel.
        while (i + 3 < segments.size && s >= segments[i + 1] - segments[i]) {
            s -= segments[i + 1] - segments[i]
            i += 2
        }
        return (if (segments.isEmpty()) s else segments[i] + s) / samplesPerPixel
    }

    private fun levelAt(sample: Int): Float {
        var level = 1f
        // The gains of all non-trim filters that cover the sample multiply together; the result is
        // 1 when none apply.
        for (f in filters) if (f !is FilterTrim && sample >= f.start && sample < f.end) level *= f.levelAt(sample)
        return level
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val trk = track ?: return
        val h = heights ?: return
        if (width <= 0 || height <= 0) return
        val offset = trk.offset + trk.extraOffset
        // The key counts filters but not their contents, so edits inside an existing filter rely
        // on addFilter or clearFilters dropping the bitmap.
        val key = "$offset/$zoomLevel/$width/$height/${filters.size}/${trk.segments.contentHashCode()}"
        var bitmap = cachedBitmap
        if (bitmap == null || bitmap.width != width || bitmap.height != height || key != cacheKey) {
            // The bitmap is only reallocated for a new size. Otherwise it is reused, which is why
            // it is cleared before redrawing.
            if (bitmap == null || bitmap.width != width || bitmap.height != height) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                cachedBitmap = bitmap
                cachedCanvas = Canvas(bitmap)
            }
            val c = cachedCanvas!!
            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            cacheKey = key
            val mid = height / 2f
            val length = lengthInPixels
            for (x in 0 until width) {
                val px = x + offset
                // Columns past the end of the trimmed track stay empty.
                if (px >= length) break
                val frame = frameAt(px, trk.segments)
                if (frame < 0 || frame >= h.size) continue
                // Gain is capped at 2 and the line is kept 2·density inside the half-height. The
                // ±1 leaves a visible line for silence. For example, height 0.5, gain 1, mid 100
                // and density 1 give half=24.5.
                val half = h[frame] * levelAt(pixelsToSamples(px)).coerceAtMost(2f) / 2f * (mid - 2 * density)
                c.drawLine(x.toFloat(), mid - half - 1, x.toFloat(), mid + half + 1, linePaint)
            }
            for (f in filters) {
                // Filter start and end are turned into pixels directly from sample values, without
                // going through the segments the way frameAt does.
                val a = samplesToPixels(f.start) - offset
                if (f is FilterTrim) c.drawLine(a.toFloat(), 0f, a.toFloat(), height.toFloat(), trimPaint)
                else c.drawRect(a.toFloat(), 0f, (samplesToPixels(f.end) - offset).toFloat(), height.toFloat(), filterPaint)
            }
            // One time code per second
            val step = secondsToPixels(1.0).coerceAtLeast(1)
            mTimecodePaint.textSize = 12 * density
            // Integer division starts at the whole second at or before the left edge, so its label
            // may start off-screen. For example, offset 250 with step 86 starts at second 2, at
            // x=-78.
            var sec = offset / step
            while (sec * step - offset < width && sec * step < length) {
                // Labels read minutes:seconds, so second 75 prints as 1:15.
                c.drawText("${sec / 60}:${"%02d".format(sec % 60)}", (sec * step - offset).toFloat() + 2, 12 * density, mTimecodePaint)
                sec++
            }
        }
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        // The markers and cursor are in track pixels. They are drawn outside the cached bitmap, so
        // moving them costs no rebuild.
        val start = (trk.startMarker - offset).toFloat()
        val end = (trk.endMarker - offset).toFloat()
        if (trk.isEditing) canvas.drawRect(start, 0f, end, height.toFloat(), selectionPaint)
        if (showBorders) {
            canvas.drawLine(start, 0f, start, height.toFloat(), borderPaint)
            canvas.drawLine(end, 0f, end, height.toFloat(), borderPaint)
        }
        val cursor = (trk.cursorPosition - offset).toFloat()
        canvas.drawLine(cursor, 0f, cursor, height.toFloat(), cursorPaint)
    }
}
