package app.media;

import android.media.MediaPlayer;
import android.widget.VideoView;

import androidx.lifecycle.LifecycleOwnerKt;

import com.pellania.audioextractor.fragments.ChooseVideoFragment;
import com.pellania.audioextractor.fragments.MainFragment;

import app.dialog.CustomPlayerDialog;
import app.dialog.DismissPlayerCoroutine;
import app.dialog.PlaybackCompletionListener;
import app.dialog.PlaybackErrorListener;
import app.dialog.VideoPlayerDialog;

/**
 * A step a screen posts to run later on the main thread; {@code kind} tells which screen
 * {@code target} is: 4 starts the audio player of a CustomPlayerDialog, 5 updates a
 * VideoPlayerDialog's progress, 6 reapplies a ChooseVideoFragment's filter and 7 applies a
 * MainFragment's global volume.
 */
public final class PostedAction implements Runnable {
    public final Object target;
    public final int kind;

    public PostedAction(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 4: {
                CustomPlayerDialog dialog = (CustomPlayerDialog) target;
                // A track that cannot be opened closes the dialog.
                try {
                    MediaPlayer player = MediaPlayer.create(dialog.requireContext(), dialog.track.resolveUri(dialog.requireContext()));
                    if (player == null) {
                        throw new IllegalStateException("no player");
                    }
                    player.setOnCompletionListener(new PlaybackCompletionListener(dialog));
                    player.setOnErrorListener(new PlaybackErrorListener(dialog));
                    dialog.player = player;
                    dialog.play();
                } catch (Exception e) {
                    e.printStackTrace();
                    LifecycleOwnerKt.getLifecycleScope(dialog).launchWhenStarted(new DismissPlayerCoroutine(dialog, null));
                }
                break;
            }
            case 5: {
                VideoPlayerDialog dialog = (VideoPlayerDialog) target;
                // Repeats every 10 ms while the video plays; a closed dialog stops it.
                if (dialog.binding == null) {
                    return;
                }
                VideoView videoView = dialog.binding.videoView;
                int position = videoView.getCurrentPosition();
                dialog.updateTimeLabel(position / 1000.0f);
                dialog.binding.slider.setProgress(position);
                if (videoView.isPlaying()) {
                    dialog.scheduleProgressUpdate();
                } else {
                    dialog.updatePlayButton(false);
                }
                break;
            }
            case 6: {
                ChooseVideoFragment fragment = (ChooseVideoFragment) target;
                // The list's scroll was stopped before posting, so the filter now applies at once.
                fragment.searching = false;
                fragment.applyFilter();
                break;
            }
            default: {
                MainFragment fragment = (MainFragment) target;
                fragment.applyGlobalVolume();
                fragment.updateVolumeText();
            }
        }
    }
}
