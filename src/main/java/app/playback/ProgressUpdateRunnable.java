package app.playback;

import android.media.MediaPlayer;
import android.view.View;

import com.pellania.audioextractor.fragments.ChooseVideoFragment;
import com.pellania.audioextractor.myviews.SoundTrackLayout;

import app.dialog.CustomPlayerDialog;

/**
 * A progress step posted to the main thread; {@code kind} tells what {@code target} is: 1 shows a
 * track layout's load progress (0..1000), 3 moves a CustomPlayerDialog's time and slider and
 * repeats while it plays, 4 runs a ChooseVideoFragment's back press once its list stopped, 5
 * shows a track layout's load has started.
 */
public final class ProgressUpdateRunnable implements Runnable {
    public final Object target;
    public final int kind;
    public final int progress;

    public ProgressUpdateRunnable(Object target, int kind) {
        this(target, 0, kind);
    }

    public ProgressUpdateRunnable(Object target, int progress, int kind) {
        this.target = target;
        this.progress = progress;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                SoundTrackLayout layout = (SoundTrackLayout) target;
                layout.getProgress().setProgress(progress / 10);
                break;
            }
            case 3: {
                CustomPlayerDialog dialog = (CustomPlayerDialog) target;
                MediaPlayer player = dialog.player;
                View view = dialog.getView();
                if (player == null || view == null) return;
                float seconds = player.getCurrentPosition() / 1000.0f;
                dialog.updateTimeLabel(seconds);
                dialog.updateSeekBar(seconds);
                if (player.isPlaying()) view.postDelayed(this, 10);
                break;
            }
            case 4: {
                ChooseVideoFragment fragment = (ChooseVideoFragment) target;
                fragment.searching = false;
                fragment.onRefresh();
                break;
            }
            default: {
                SoundTrackLayout layout = (SoundTrackLayout) target;
                layout.getProgress().setProgress(0);
                layout.getProgress().setVisibility(View.VISIBLE);
            }
        }
    }
}
