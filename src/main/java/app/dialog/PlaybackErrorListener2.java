package app.dialog;

import android.media.MediaPlayer;

import kotlin.jvm.internal.Intrinsics;

public final class PlaybackErrorListener2 implements MediaPlayer.OnErrorListener {

    public final VideoPlayerDialog dialog;

    public PlaybackErrorListener2(VideoPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        VideoPlayerDialog this$0 = this.dialog;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        androidx.activity.m_2.p(this$0).h(new DismissOnPlaybackError(this$0, null));
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
