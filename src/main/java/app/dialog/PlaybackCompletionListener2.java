package app.dialog;

import android.media.MediaPlayer;
import android.widget.VideoView;

import databinding.VideoPlayerBinding;
import kotlin.jvm.internal.Intrinsics;

/**
 * When playback ends, sets the play/pause icon from the VideoView's actual state. binding must
 * still be non-null.
 */
public final class PlaybackCompletionListener2 implements MediaPlayer.OnCompletionListener {

    public final VideoPlayerDialog dialog;

    public PlaybackCompletionListener2(VideoPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCompletion(MediaPlayer it) {
        VideoPlayerDialog this$0 = this.dialog;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        VideoPlayerBinding videoPlayerBinding = this$0.binding;
        Intrinsics.checkNotNull(videoPlayerBinding);
        this$0.updatePlayButton(((VideoView) videoPlayerBinding.videoView).isPlaying());
    }
}
