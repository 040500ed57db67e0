/*
 * Bridges SoundFile events to a SoundTrackLayout. Start and progress events post a
 * ProgressUpdateRunnable to the UI thread. When gains are loaded, a coroutine in the activity's
 * lifecycle scope computes missing gains on the Default dispatcher, then gives the track the sound
 * file and a new renderer and posts the waveform-ready call.
 */
package app.soundtrack

import androidx.lifecycle.lifecycleScope
import app.sound.SoundFile
import app.sound.SoundTrackRenderer
import app.playback.ProgressUpdateRunnable
import com.pellania.audioextractor.myviews.SoundTrackLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SoundLoadCallback(private val layout: SoundTrackLayout, private val soundFile: SoundFile) : SoundFile.Listener {
    override fun onGainsLoaded() {
        layout.activity.lifecycleScope.launch {

            // Gains are computed off the main thread once, while frameGains is still missing.
            if (soundFile.frameGains == null)
                withContext(Dispatchers.Default) {
                    soundFile.computeGains()
                }

            // soundTrack must still be set when the coroutine reaches this point, or this throws.
            layout.soundTrack!!.also { track ->
                track.soundFile = soundFile
                track.renderer = SoundTrackRenderer(layout.activity, soundFile)
                layout.postOnWaveform { SoundTrackLayout.onWaveformReady(layout, true) }
            }
        }
    }

    override fun onStarted() {
        layout.activity.runOnUiThread(ProgressUpdateRunnable(layout,5));
    }

    override fun onProgress(progress: Int) {
        layout.activity.runOnUiThread(ProgressUpdateRunnable(layout, progress, 1));
    }
}
