/*
 * Once the video is prepared, reads its duration, sizes the dialog's seek slider in milliseconds,
 * writes the total-time label and schedules the dialog's progress updates. It reaches every view
 * through the dialog's binding, so it relies on that binding still being set when the player
 * reports readiness.
 */
package app.dialog;

import android.media.MediaPlayer;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Arrays;
import java.util.Locale;

import databinding.VideoPlayerBinding;
import kotlin.jvm.internal.Intrinsics;
import kotlin.math.MathKt;

public final class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {

    public final VideoPlayerDialog dialog;

    public PlaybackPreparedListener(VideoPlayerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onPrepared(MediaPlayer it) {
        float totTimeSecs;
        int totTimeMins;
        VideoPlayerBinding videoPlayerBinding = dialog.binding;
        Intrinsics.checkNotNull(videoPlayerBinding);
        VideoView videoView = videoPlayerBinding.videoView;
        int duration = videoView.getDuration();
        // Worked case: a duration of 125600 ms gives 125.6 s, which rounds to 126, so 2 minutes
        // and 6 seconds.
        int divFactor = 1000;
        totTimeSecs = duration / (float) divFactor;
        totTimeMins = MathKt.roundToInt(totTimeSecs) / 60;
        int totSecs = MathKt.roundToInt(totTimeSecs) - (totTimeMins * 60);
        VideoPlayerBinding videoPlayerBinding2 = dialog.binding;
        Intrinsics.checkNotNull(videoPlayerBinding2);
        // Converting seconds back by the same factor, with truncation, gives the slider a maximum
        // of about the duration in milliseconds.
        videoPlayerBinding2.slider.setMax((int) (totTimeSecs * divFactor));
        VideoPlayerBinding videoPlayerBinding3 = dialog.binding;
        Intrinsics.checkNotNull(videoPlayerBinding3);
        TextView textView = videoPlayerBinding3.totalTime;
        // Seconds are not zero-padded, so the example above shows 2:6; Locale.ENGLISH keeps ASCII
        // digits whatever the device locale.
        String format = String.format(Locale.ENGLISH, "%d:%d", Arrays.copyOf(new Object[]{Integer.valueOf(totTimeMins), Integer.valueOf(totSecs)}, 2));
        Intrinsics.checkNotNullExpressionValue(format, "format(locale, format, *args)");
        textView.setText(format);
        // Scheduled again here because the duration, and so the slider range, is only known after
        // preparation.
        dialog.scheduleProgressUpdate();
    }
}
