/*
 * Suspend job that, on the Default dispatcher, turns the track's frame gains into normalized
 * waveform heights and sets up the waveform view. It then fits the view to a width and resets the
 * track's pixel bounds and trims. It needs layout.soundTrack, its soundFile and frameGains to be
 * non-null. After that work returns, it calls onDone.
 */
package app.soundtrack

import com.pellania.audioextractor.MainActivity
import com.pellania.audioextractor.myviews.SoundTrackLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WaveformHeightsJob(
    private val onDone: () -> Unit,
    private val targetWidth: Int,
    private val layout: SoundTrackLayout
) {
    suspend fun run() {
        withContext(Dispatchers.Default) {
            var width = targetWidth
            // A zero or negative width falls back to six marker sizes.
            if (width <= 0)
                width = MainActivity.markerSize * 6

            layout.waveform.let { waveformView ->
                layout.soundTrack!!.let { track ->
                    val soundFile = track.soundFile
                    var zoomLevel = track.zoomLevel
                    waveformView.soundFile = soundFile
                    waveformView.sampleRate = soundFile!!.sampleRate
                    waveformView.samplesPerPixel = 1024
                    waveformView.zoomLevel = zoomLevel
                    val gains = waveformView.soundFile!!.frameGains!!
                    val len = gains.size
                    // Because the peak starts at 1, scaling only shrinks gains whose peak exceeds
                    // 255; a peak of 510 gives scaleFactor 0.5.
                    var maxValue = 1.0f

                    for (i in 0 until len) {
                        if (gains[i] > maxValue) maxValue = gains[i].toFloat()
                    }

                    val scaleFactor = if (maxValue > 255) 255 / maxValue else 1.0f
                    // Counts how many frames fall at each clamped value from 0 to 255, while
                    // highIdx records the largest value seen.
                    val histogram = IntArray(256)
                    var highIdx = 0f
                    var lowIdx = 0f
                    for (i in 0 until len) {
                        val scaledHeight = (gains[i] * scaleFactor).toInt()
                        val displayValue =
                            if (scaledHeight < 0) 0 else if (scaledHeight > 255) 255 else scaledHeight
                        if (displayValue > highIdx) highIdx = displayValue.toFloat()
                        histogram[displayValue]++
                    }

                    // Work out the minimum value to draw
                    var count = 0
                    // Raises the floor until at least len/20 frames are counted, so the quietest
                    // 5% or so map to zero; with len 2000 it stops once 100 frames are counted.
                    while (lowIdx < 255 && count < len / 20) {
                        count += histogram[lowIdx.toInt()]
                        lowIdx++
                    }
                    // Work out the maximum value to draw
                    count = 0
                    // Lowers the ceiling until len/100 frames are counted, but stops at 2.
                    while (highIdx > 2 && count < len / 100) {
                        count += histogram[highIdx.toInt()]
                        highIdx--
                    }
                    val heightsArray = FloatArray(len)
                    waveformView.heights = heightsArray
                    val range = (highIdx - lowIdx)
                    for (i in 0 until len) {
                        var heightPercentage: Float

                        val unoptimizedScaledGain: Float = gains[i] * scaleFactor
                        // Maps each gain into the low-to-high range and clamps it; with low 10,
                        // high 110 and scaled gain 60 the result is 0.5, stored squared as 0.25,
                        // which pulls quieter frames further down.
                        heightPercentage = (unoptimizedScaledGain - lowIdx) / range
                        if (heightPercentage < 0) heightPercentage = 0F
                        if (heightPercentage > 1) heightPercentage = 1F

                        heightsArray[i] = (heightPercentage * heightPercentage)
                    }

                    // A zoom level of -1, just copied from the track, is replaced by 2 before it
                    // is applied.
                    if (waveformView.zoomLevel == -1) zoomLevel = 2
                    waveformView.zoomLevel = zoomLevel
                    waveformView.setZoom(zoomLevel)

                    // Drops the cached bitmap and canvas and applies the layout density, with
                    // timecode text set to 12 scaled by density.
                    waveformView.cachedBitmap = null
                    waveformView.cachedCanvas = null
                    val density = layout.density
                    waveformView.cachedBitmap = null
                    waveformView.cachedCanvas = null
                    waveformView.density = density
                    waveformView.mTimecodePaint.textSize = 12 * density

                    // After fitting, the track takes the view's pixel count, a zero offset and a
                    // start pixel at 0 seconds, and endPixel is clamped to getValidEnd.
                    layout.waveform.fitToWidth(width)
                    track.pixelCount =
                        layout.waveform.pixelCount
                    track.offset =
                        0
                    track.startPixel = layout.waveform.secondsToPixels(
                            0.0
                        )
                    layout.resetPlaybackBounds()
                    val maxPixels: Int = SoundTrackLayout.getValidEnd(layout)
                    if (track.endPixel > maxPixels) track.endPixel =
                        maxPixels
                    layout.recomputeTrimOffsets()
                    layout.addNonTrimFiltersToWaveform()
                }
            }
        }
        // This runs only after the withContext block returns, back on the caller's context.
        onDone()
    }
}
