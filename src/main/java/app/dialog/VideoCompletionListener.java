/*
 * When playback reaches the end, sets the dialog's play/pause icon from whether the VideoView
 * still reports playing. After a normal finish the button therefore offers play again.
 */
package app.dialog;

import android.media.MediaPlayer;

import databinding.VideoPlayerBinding;
import kotlin.jvm.internal.Intrinsics;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    public final VideoPlayerDialog dialog;

    public VideoCompletionListener(VideoPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCompletion(MediaPlayer it) {
        VideoPlayerBinding videoPlayerBinding = dialog.binding;
        Intrinsics.checkNotNull(videoPlayerBinding);
        dialog.updatePlayButton(videoPlayerBinding.videoView.isPlaying());
    }
}
