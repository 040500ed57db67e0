package app.dialog;

import android.widget.SeekBar;

/**
 * Slider of the video player: a drag by the user seeks the video (slider units are milliseconds)
 * and updates the time label.
 */
public final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final VideoPlayerDialog dialog;

    public PlayerSeekBarListener(VideoPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            dialog.binding.videoView.seekTo(progress);
            dialog.updateTimeLabel(progress / 1000.0F);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
