/*
 * Runs as the MediaPlayer completion callback and works through the dialog's player field and
 * update methods, so both player and binding must be non-null when it fires.
 */
package app.dialog;

import android.media.MediaPlayer;

/**
 * Rewinds the player and resets the controls when playback ends.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final CustomPlayerDialog dialog;

    public PlaybackCompletionListener(CustomPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        dialog.player.pause();
        dialog.player.seekTo(0);
        dialog.updateTimeLabel(0.0f);
        dialog.updateSeekBar(0.0f);
        dialog.updatePlayPauseIcon(false);
    }
}
