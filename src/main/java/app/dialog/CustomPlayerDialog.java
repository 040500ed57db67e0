/*
 * Plays one audio track inside a dialog with a play/pause button, a seek bar and elapsed and total
 * time labels. Callers set track and durationSeconds before the view is created; onCreateView
 * collects the five required views into binding, and onViewCreated wires the button and seek bar,
 * fills the title and total time, then posts a follow-up action. The player field is shared with
 * the click, completion and error listeners, which act through play and the update methods. The
 * seek bar counts milliseconds, and onDismiss stops and releases the player.
 */
package app.dialog;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.media.PostedAction;

import com.pellania.audioextractor.R;

import java.util.Locale;

import app.action.DialogAction;
import app.binding.CustomPlayerBinding;
import app.math.MathUtils;
import app.media.AudioFileUri;
import app.playback.ProgressUpdateRunnable;
import app.ui.BaseDialogFragment;
import app.util.CommonUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CustomPlayerDialog extends BaseDialogFragment {
    public static final int DEFAULT_FLAG;
    public Function0<Unit> onDismissed;
    /**
     * Captured from player.isPlaying() when a seek drag starts, because the drag pauses playback;
     * read when the drag ends to decide whether to call play again.
     */
    public boolean resumeOnSeek;
    /**
     * Track length in seconds; onViewCreated turns it into the seek bar maximum in milliseconds
     * and the total time label.
     */
    public float durationSeconds;

    /**
     * Stuff to play this time.
     */
    public AudioFileUri track;
    /**
     * Total seconds last written to the time label. It starts at 0, so an initial update at 0
     * seconds writes nothing.
     */
    public int lastSeconds;
    /**
     * Media player instance.
     */
    public MediaPlayer player;
    /**
     * Holds the bound child views only between onCreateView and onDestroyView; the update methods
     * dereference it, so calling them with no view throws NullPointerException.
     */
    public CustomPlayerBinding binding;

    public final ProgressUpdateRunnable progressUpdater = new ProgressUpdateRunnable(this, 3);

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Does nothing while player is null; otherwise starts it, shows the pause icon and posts
     * progressUpdater 10 ms later through the dialog's view, which requireView requires to exist.
     */
    public final void play() {
        MediaPlayer p = player;
        if (p != null) {
            p.start();
            updatePlayPauseIcon(true);
            requireView().postDelayed(progressUpdater, 10);
        }
    }

    /**
     * The pause icon shows while playing, so the button offers the opposite action.
     */
    public final void updatePlayPauseIcon(boolean playing) {
        if (playing) {
            binding.playPauseButton.setImageResource(R.drawable.ic_pause_24dp);
        } else {
            binding.playPauseButton.setImageResource(R.drawable.ic_play_24dp);
        }
    }

    /**
     * Elapsed seconds are rounded to whole seconds and split into minutes and seconds; for 125
     * seconds, min is 2 and sec is 5, shown as 2:5 because %d does not zero-pad.
     */
    public final void updateTimeLabel(float elapsed) {
        int total = MathUtils.roundToInt(elapsed);
        int min = total / 60;
        int sec = total - (min * 60);
        if (total == lastSeconds) {
            // If the time shown didn't change, don't update ui element.
            return;
        }
        binding.currentTimeView.setText(
                String.format(Locale.ENGLISH, "%d:%d", new Object[]{min, sec}));
        lastSeconds = total;
    }

    /**
     * Converts seconds to seek bar milliseconds, truncating: 2.5 becomes 2500.
     */
    public final void updateSeekBar(float position) {
        int progress = (int) (1000.0f * position);
        if (binding.slider.getProgress() != progress) {
            binding.slider.setProgress(progress);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diag_custom_player, container, false);
        // The layout root must be a LinearLayout; any other root fails this cast.
        LinearLayout mainLayout = (LinearLayout) view;
        // Tracks which required view is being looked up, for the error message.
        int missingId = R.id.player_curr_time;
        TextView currentTimeView = (TextView) CommonUtils.findChildViewById(view, R.id.player_curr_time);
        if (currentTimeView != null) {
            missingId = R.id.player_play_pause;
            ImageButton playPauseButton = (ImageButton) CommonUtils.findChildViewById(view, R.id.player_play_pause);
            if (playPauseButton != null) {
                missingId = R.id.player_slider;
                SeekBar slider = (SeekBar) CommonUtils.findChildViewById(view, R.id.player_slider);
                if (slider != null) {
                    missingId = R.id.player_title;
                    TextView titleView = (TextView) CommonUtils.findChildViewById(view, R.id.player_title);
                    if (titleView != null) {
                        missingId = R.id.player_tot_time;
                        TextView totalTimeView = (TextView) CommonUtils.findChildViewById(view, R.id.player_tot_time);
                        if (totalTimeView != null) {
                            binding = new CustomPlayerBinding(
                                    mainLayout, currentTimeView, playPauseButton, slider, titleView, totalTimeView);
                            return mainLayout;
                        }
                    }
                }
            }
        }
        // missingId holds the id of the first lookup that returned null, so a missing slider
        // reports player_slider.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references because the fragment can outlive its view.
        binding = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Nulling the field after release makes later play calls and the click and seek listeners
        // skip the player, and makes a second dismiss do nothing.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (track == null) {
            // No track set: hand off to a posted action and stop here.
            view.post(new DialogAction(this, 7));
            return;
        }
        View.OnClickListener clickListener =
                new PlayerClickListener(this, 0);
        binding.playPauseButton.setOnClickListener(clickListener);
        binding.slider.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags update the label, converting milliseconds to seconds;
                        // progress set by updateSeekBar is ignored here.
                        if (fromUser)
                            updateTimeLabel((float) progress / 1000.0f);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Read before pausing, because pause would make isPlaying false.
                        if (player != null) {
                            resumeOnSeek = player.isPlaying();
                        }
                        if (player != null) {
                            player.pause();
                            updatePlayPauseIcon(false);
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (player != null) {
                            int progress = seekBar.getProgress();
                            // Progress is already in milliseconds, the unit seekTo expects.
                            player.seekTo(progress);
                        }
                        if (resumeOnSeek) {
                            play();
                        }
                    }
                });
        binding.titleView.setText(this.track.title);
        float duration = this.durationSeconds;
        // For a duration of 185.0 seconds, min is 3 and sec is 5, shown as 3:5, and the slider max
        // below is 185000.
        int min = MathUtils.roundToInt(duration) / 60;
        int sec = MathUtils.roundToInt(duration) - (min * 60);
        binding.slider.setMax((int) (duration * 1000));
        binding.totalTimeView.setText(
                String.format(Locale.ENGLISH, "%d:%d", new Object[]{min, sec}));
        // Posted to the view's queue, so it runs after this method returns and the listeners above
        // are in place.
        view.post(
                new PostedAction(this, 4));
    }
}
