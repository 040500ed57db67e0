/*
 * Toggles playback for one of two dialog types: kind 0 treats owner as a CustomPlayerDialog and
 * its MediaPlayer, any other kind as a VideoPlayerDialog and its video view. A kind that does not
 * match the owner's class fails with ClassCastException on the first click.
 */
package app.dialog;

import android.media.MediaPlayer;
import android.view.View;

import com.pellania.audioextractor.R;

import app.ui.BaseDialogFragment;

/**
 * Play/pause toggle shared by the audio and video player dialogs; {@code kind} picks the owner.
 */
public final class PlayerClickListener implements View.OnClickListener {
    public final int kind;
    public final BaseDialogFragment owner;

    public PlayerClickListener(BaseDialogFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0: {
                CustomPlayerDialog dialog = (CustomPlayerDialog) owner;
                // Clicks from any other view are ignored, as is a click while player is null.
                if (v.getId() == R.id.player_play_pause) {
                    MediaPlayer player = dialog.player;
                    if (player != null) {
                        if (player.isPlaying()) {
                            // Pausing swaps to the play icon; resuming goes through play, which
                            // also reschedules the progress updater.
                            MediaPlayer current = dialog.player;
                            if (current != null) {
                                current.pause();
                                dialog.updatePlayPauseIcon(false);
                            }
                        } else {
                            dialog.play();
                        }
                    }
                }
                return;
            }
            default: {
                VideoPlayerDialog dialog = (VideoPlayerDialog) owner;
                if (dialog.binding.videoView.isPlaying()) {
                    dialog.pausePlayback();
                } else {
                    dialog.startPlayback();
                }
                return;
            }
        }
    }
}
