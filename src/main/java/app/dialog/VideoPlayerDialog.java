/*
 * Plays one video item in a dialog with its own play/pause button, seek slider and elapsed and
 * total time labels, alongside a MediaController. onViewCreated either schedules a dismissal when
 * no item is set or calls setupPlayer. setupPlayer attaches the URI and the prepared, completion
 * and error listeners, then starts playback. Those listeners call back into updatePlayButton and
 * scheduleProgressUpdate through the shared binding, which lives only between onCreateView and
 * onDestroyView; onDismiss stops the player.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.lifecycle.LifecycleOwnerKt;
import androidx.viewbinding.ViewBindings;

import com.pellania.audioextractor.R;

import java.util.Locale;

import databinding.VideoPlayerBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.media.PostedAction;
import app.media.VideoItem;
import app.ui.BaseDialogFragment;
import kotlin.math.MathKt;

public final class VideoPlayerDialog extends BaseDialogFragment {

    /**
     * Created in setupPlayer; startPlayback and pausePlayback do nothing while it is null.
     */
    public MediaController mediaController;
    /**
     * Must be set before the view is created; a null item makes onViewCreated schedule a dismissal
     * instead of playing.
     */
    public VideoItem mediaItem;
    public VideoPlayerBinding binding;
    /**
     * Run by DismissOnError after dismissal when setup or playback fails; may be null.
     */
    public Function0<Unit> onFailed;
    public boolean playbackStarted;
    /**
     * The last whole second written to the current-time label, so updateTimeLabel skips rewriting
     * an unchanged value.
     */
    public int lastShownSecond;
    /**
     * Posted on the root view with a 10 ms delay by scheduleProgressUpdate.
     */
    public final PostedAction progressUpdater = new PostedAction(this, 5);

    public VideoPlayerDialog() {
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View rootView = inflater.inflate(R.layout.diag_video_player, container, false);
        LinearLayout root = (LinearLayout) rootView;
        TextView currentTime = (TextView) ViewBindings.findChildViewById(rootView, R.id.player_curr_time);
        // Lookups run in the order current time, play/pause, slider, title, total time, video
        // view. missingId gets the first one that returned null, and the exception names its
        // resource.
        int missingId;
        if (currentTime != null) {
            ImageButton playPause = (ImageButton) ViewBindings.findChildViewById(rootView, R.id.player_play_pause);
            if (playPause != null) {
                SeekBar slider = (SeekBar) ViewBindings.findChildViewById(rootView, R.id.player_slider);
                if (slider != null) {
                    TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, R.id.player_title);
                    if (titleView != null) {
                        TextView totalTime = (TextView) ViewBindings.findChildViewById(rootView, R.id.player_tot_time);
                        if (totalTime != null) {
                            VideoView videoView = (VideoView) ViewBindings.findChildViewById(rootView, R.id.video_view);
                            if (videoView != null) {
                                this.binding = new VideoPlayerBinding(root, currentTime, playPause, slider, titleView, totalTime, videoView);
                                Intrinsics.checkNotNullExpressionValue(root, "binding.mainLayout");
                                return root;
                            }
                            missingId = R.id.video_view;
                        } else {
                            missingId = R.id.player_tot_time;
                        }
                    } else {
                        missingId = R.id.player_title;
                    }
                } else {
                    missingId = R.id.player_slider;
                }
            } else {
                missingId = R.id.player_play_pause;
            }
        } else {
            missingId = R.id.player_curr_time;
        }
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, "dialog");
        super.onDismiss(dialog);
        // If binding is already null, checkNotNull throws; the catch prints the trace instead of
        // letting dismissal throw.
        try {
            VideoPlayerBinding videoPlayerBinding = this.binding;
            Intrinsics.checkNotNull(videoPlayerBinding);
            videoPlayerBinding.videoView.stopPlayback();
            VideoPlayerBinding videoPlayerBinding12 = this.binding;
            Intrinsics.checkNotNull(videoPlayerBinding12);
            videoPlayerBinding12.videoView.suspend();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The dismissal is launched with launchWhenStarted rather than called directly, so it
        // waits until the fragment reaches STARTED.
        if (this.mediaItem == null) {
            LifecycleOwnerKt.getLifecycleScope(this).launchWhenStarted(new DismissOnMissingMedia(this, null));
        } else {
            // A setup exception takes the error path, which also invokes onFailed; the button and
            // slider listeners are still attached afterwards.
            try {
                this.setupPlayer();
            } catch (Exception e) {
                LifecycleOwnerKt.getLifecycleScope(this).launchWhenStarted(new DismissOnError(this, null));
            }
            this.binding.playPause.setOnClickListener(new PlayerClickListener(this, 1));
            this.binding.slider.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
        }
    }


    public final void setupPlayer() {
        // requireContext throws if the fragment is not attached. The controller must exist before
        // startPlayback, which checks it.
        this.mediaController = new MediaController(this.requireContext());
        this.binding.videoView.setMediaController(this.mediaController);
        MediaController controller = this.mediaController;
        Intrinsics.checkNotNull(controller);
        controller.setAnchorView(this.binding.videoView);
        VideoPlayerBinding videoPlayerBinding = this.binding;
        Intrinsics.checkNotNull(videoPlayerBinding);
        VideoView videoView = videoPlayerBinding.videoView;
        VideoItem videoItem = this.mediaItem;
        Intrinsics.checkNotNull(videoItem);
        // The slider range and total time are not set here; they are filled only when the prepared
        // listener registered below runs.
        videoView.setVideoURI(videoItem.getMediaUri());
        this.binding.title.setText(mediaItem.name);
        this.binding.videoView.setOnErrorListener(new VideoErrorListener(this));
        this.binding.videoView.setOnCompletionListener(new VideoCompletionListener(this));
        this.binding.videoView.setOnPreparedListener(new PlaybackPreparedListener(this));
        // start is issued before preparation completes; VideoView records the request and begins
        // once the player is prepared.
        this.startPlayback();
    }

    public final void updatePlayButton(boolean isPlaying) {
        if (isPlaying) {
            this.binding.playPause.setImageResource(R.drawable.ic_pause_24dp);
        } else {
            this.binding.playPause.setImageResource(R.drawable.ic_play_24dp);
        }
    }

    public final void startPlayback() {
        if (mediaController != null) {
            this.binding.videoView.start();
            this.updatePlayButton(true);
            // Progress updates begin immediately, and PlaybackPreparedListener schedules another
            // once the duration is known.
            this.scheduleProgressUpdate();
        }
    }

    public final void scheduleProgressUpdate() {
        // requireView throws IllegalStateException once the view is gone, so this must only run
        // while the view exists.
        this.requireView().postDelayed(progressUpdater, 10L);
    }

    public final void pausePlayback() {
        if (mediaController != null) {
            this.binding.videoView.pause();
            this.updatePlayButton(false);
        }
    }

    /**
     * For example, 125.4 s gives mins 2. The label is rewritten only when the rounded time differs
     * from lastShownSecond, and seconds below 10 show one digit, such as 2:5.
     */
    public final void updateTimeLabel(float secondsPlayed) {
        int total = MathKt.roundToInt(secondsPlayed);
        int mins = total / 60;
        int secs = total - mins * 60;
        if (total != this.lastShownSecond) {
            TextView textView = this.binding.currentTime;

            // Locale.ENGLISH keeps ASCII digits regardless of the device locale.
            String format = String.format(Locale.ENGLISH, "%d:%d", new Object[]{mins, secs});
            textView.setText(format);
            this.lastShownSecond = total;
        }

    }
}
