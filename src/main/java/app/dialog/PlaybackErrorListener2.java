package app.dialog;

import android.media.MediaPlayer;

import androidx.lifecycle.LifecycleOwnerKt;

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
        LifecycleOwnerKt.getLifecycleScope(this$0).launchWhenStarted(new DismissOnError(this$0, null));
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
