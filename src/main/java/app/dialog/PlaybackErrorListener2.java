package app.dialog;

import android.media.MediaPlayer;

import androidx.lifecycle.LifecycleOwnerKt;

public final class PlaybackErrorListener2 implements MediaPlayer.OnErrorListener {

    public final VideoPlayerDialog dialog;

    public PlaybackErrorListener2(VideoPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        LifecycleOwnerKt.getLifecycleScope(dialog).launchWhenStarted(new DismissOnError(dialog, null));
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
