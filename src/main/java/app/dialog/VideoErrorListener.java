/*
 * On a playback error, launches DismissOnError on the dialog's lifecycle scope once it is started,
 * which closes the dialog and calls onFailed.
 */
package app.dialog;

import android.media.MediaPlayer;

import androidx.lifecycle.LifecycleOwnerKt;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {

    public final VideoPlayerDialog dialog;

    public VideoErrorListener(VideoPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        LifecycleOwnerKt.getLifecycleScope(dialog).launchWhenStarted(new DismissOnError(dialog, null));
        // Returning true marks the error as handled, so the completion listener is not called for
        // it.
        return true;
    }
}
