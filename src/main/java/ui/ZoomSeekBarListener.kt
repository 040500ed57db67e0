package ui

import android.widget.SeekBar
import com.pellania.audioextractor.fragments.MainFragment

/** The zoom bar: progress 4 is the closest zoom (level 0), progress 0 fits the whole sound (level 4). */
class ZoomSeekBarListener(val fragment: MainFragment) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        val layout = fragment.binding?.voiceTrackLayout ?: return
        if (fromUser && layout.waveformReady) layout.setZoom(4 - progress)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
