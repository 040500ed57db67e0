/*
 * Keeps the player screen's controls in step with one SoundTrack: the play/pause button, the seek
 * bar, and the current and total time labels. currentPosition and duration, both in seconds, are
 * the shared state. The seek bar works in milliseconds, and the track layout is told about
 * position changes. lastProgress and lastDisplaySecond cache what was last written, so views are
 * only touched when a value changes. Listeners, event callbacks and other callers all act through
 * the public fields and methods.
 */
package app.media;

import android.os.Build;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.checks.NullChecks;
import app.compat.ViewSupport;
import databinding.FrMainBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.math.Rounding;
import tracks.SoundTrack;

import com.pellania.audioextractor.MainActivity;
import com.pellania.audioextractor.R;
import com.pellania.audioextractor.fragments.MainFragment;
import com.pellania.audioextractor.myviews.SoundTrackLayout;
import app.sound.SoundTrackRenderer;

import java.util.Arrays;
import java.util.Locale;

/**
 * Manages playback UI state, including buttons, seek bar, and time labels.
 */
public final class TrackPlaybackController {

	public final MainFragment fragment;
	public final MainActivity activity;

	public SoundTrack player;
	/**
	 * True only while a user drag has paused playback, so the drag's end knows to resume it.
	 */
	public boolean seeking;

	public float duration;
	public float currentPosition;
	public TrackListener trackListener;

	/**
	 * Caches the last written seek bar value and displayed second. Setting either to -1 forces the
	 * next update to write.
	 */
	public int lastProgress;
	public int lastDisplaySecond = -1;

	public TrackPlaybackController(MainFragment fragment) {
		NullChecks.checkParameter(fragment, "fragment");
		this.fragment = fragment;
		activity = fragment.getMainActivity();

		FrMainBinding binding = fragment.binding;
		binding.playerPlay.setOnClickListener(new ClickDispatcher(this, 0));
		// The slider is forced left-to-right so that progress runs left to right in right-to-left
		// locales too.
		if (Build.VERSION.SDK_INT >= 17) {
			ViewSupport.Api17.setLayoutDirection(binding.playerSlider, View.LAYOUT_DIRECTION_LTR);
		}
		binding.playerSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				NullChecks.checkParameter(seekBar, "seekBar");
				if (fromUser) {
					// Maps slider progress back to seconds. For example, with max 30000, progress
					// 15000 and duration 30, the result is 15.0. Passing false skips rewriting the
					// slider the user is already moving.
					currentPosition = (progress / (TrackPlaybackController.this.fragment.binding.playerSlider.getMax() * 1.0f)) * duration;
					seekTo(currentPosition, false);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				NullChecks.checkParameter(seekBar, "seekBar");
				// If playing when the drag starts, playback is toggled and seeking is set, so
				// onStopTrackingTouch toggles it back.
				if (!(player == null) && isPlayerPlaying()) {
					togglePlayback();
					seeking = true;
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				NullChecks.checkParameter(seekBar, "seekBar");
				if (seeking) {
					togglePlayback();
					seeking = false;
				}
				else if (player != null) {
					// When the drag did not pause playback, the layout's auto scroll is restarted
					// instead.
					getTrackLayout().startAutoScrollAndRefresh();
				}
			}

		});
	}

	/** Playback speed asked for; 1 is normal. */
	public float speed = 1.0f;

	public SoundTrack getTrack() {
		return player;
	}

	public void setTrack(SoundTrack track) {
		player = track;
	}

	/** What plays the track and reports its position and end. */
	public SoundTrackRenderer getEngine() {
		return player.getRenderer();
	}

	public TrackListener getEventsListener() {
		return trackListener;
	}

	public void setEventsListener(TrackListener listener) {
		trackListener = listener;
	}

	public float getPosition() {
		return currentPosition;
	}

	public void setPosition(float position) {
		currentPosition = position;
	}

	public void updateTimeLabels() {
		updateDurationLabel();
		updateTimeLabel();
		lastProgress = -1;
		updateSeekBar();
	}

	/** The play button: plays from the current position, or pauses. */
	public void play() {
		togglePlayback();
	}

	/** Runs [block] with playback paused, then plays on from the (maybe new) position. */
	public void runPaused(Function0<Unit> block) {
		// When playing, the block runs between pause(null) and a togglePlayback that uses whatever
		// currentPosition the block left. When not playing, the block simply runs and playback is
		// not started.
		if (isPlayerPlaying()) {
			player.pause(null);
			updatePlayButton(false);
			block.invoke();
			togglePlayback();
		} else {
			block.invoke();
		}
	}

	public void seekTo(float f) {
		seekTo(f, true);
	}

	public void enableControls() {
		fragment.binding.playerPlay.setEnabled(true);
		fragment.binding.playerSlider.setEnabled(true);
		fragment.binding.playerMenu.setAlpha(1.0f);
	}

	public SoundTrackLayout getTrackLayout() {
		FrMainBinding binding = fragment.binding;
		SoundTrackLayout trackLayout = binding.voiceTrackLayout;
		NullChecks.checkExpression(trackLayout, "binding.voiceTrackLayout");
		return trackLayout;
	}

	public void setPlaybackTime(float f) {
		// Does nothing until a track is set; otherwise it refreshes both labels, forces a seek bar
		// write and moves the layout.
		if (player == null) {
			return;
		}
		currentPosition = f;
		updateDurationLabel();
		updateTimeLabel();
		lastProgress = -1;
		updateSeekBar();

		getTrackLayout().setPlaybackTime(f);
	}

	public boolean isPlayerPlaying() {
		if (player != null) {
			SoundTrack player2 = player;
			NullChecks.checkNotNull(player2);
			if (player2.playing) {
				return true;
			}
		}
		return false;
	}

	public void togglePlayback() {
		if (player == null) {
			return;
		}
		boolean keepPosition = false;
		// The activity's current track can set keepPosition to stop the restart-from-start rule
		// below.
		SoundTrack processor = activity.currentTrack;
		if (processor != null) {
			NullChecks.checkNotNull(processor);
			if (processor.keepPosition) {
				keepPosition = true;
			}
		}
		// Near the end, play starts over from zero. For example, with duration 30 and position
		// 29.7, 29.7 > 29.5, so the position becomes 0.
		if (currentPosition > duration - 0.5f && !keepPosition) {
			currentPosition = 0.0f;
		}
		// Both branches give the position to the layout's seekToSeconds. They differ only in the
		// icon: pause when the player was not playing, play when it was.
		if (isPlayerPlaying()) {
			getTrackLayout().seekToSeconds(currentPosition);
			updatePlayButton(false);
		} else {
			getTrackLayout().seekToSeconds(currentPosition);
			updatePlayButton(true);
		}
	}

	public void playAndNotify(Function0<Unit> callback) {
		// The play icon is always shown first. The callback then runs right away, or is handed to
		// pause so it runs from there when the player is playing.
		updatePlayButton(false);
		if (player == null) {
			callback.invoke();
		} else if (isPlayerPlaying()) {
			SoundTrack player2 = player;
			NullChecks.checkNotNull(player2);
			player2.pause(callback);
		} else {
			callback.invoke();
		}
	}

	public void seekTo(float f, boolean refreshSeekBar) {
		currentPosition = f;
		updateTimeLabel();
		if (player != null) {
			getTrackLayout().setPlaybackTime(f);
		}
		// Callers pass false while the user drags the slider, so the bar is not set back under
		// their finger.
		if (refreshSeekBar) {
			lastProgress = -1;
			updateSeekBar();
		}
	}

	public void updatePlayButton(boolean playing) {
		if (playing) {
			fragment.binding.playerPlay.setImageResource(R.drawable.ic_pause_32dp);
		} else {
			fragment.binding.playerPlay.setImageResource(R.drawable.ic_play_32dp);
		}
	}

	public void updateTimeLabel() {
		float f = currentPosition;
		// For example, 65.4 s rounds to 65, giving mins 1 and secs 5, which %d:%d formats as 1:5
		// with no zero padding.
		int total = Rounding.roundToInt(f);
		int mins = total / 60;
		int secs = total - (mins * 60);
		// setText is skipped while the time shown is unchanged.
		if (total != lastDisplaySecond) {
			FrMainBinding binding = fragment.binding;
			TextView textView = binding.playerCurrTime;
			String format = String.format(Locale.ENGLISH, "%d:%d", Arrays.copyOf(new Object[]{Integer.valueOf(mins), Integer.valueOf(secs)}, 2));
			NullChecks.checkExpression(format, "format(locale, format, *args)");
			textView.setText(format);
			lastDisplaySecond = total;
		}
	}

	public void updateSeekBar() {
		// Progress is in milliseconds to match the slider max set in setDuration. For example,
		// 12.3456 s gives 12345.
		int progress = (int) (currentPosition * 1000);
		if (progress != lastProgress) {
			FrMainBinding binding = fragment.binding;
			binding.playerSlider.setProgress(progress);
			lastProgress = progress;
		}
	}


	public void updateDurationLabel() {
		float f = duration;
		// For example, 150.2 s rounds to 150, so mins is 2 and secs is the rounded 30.2, giving
		// 2:30.
		int mins = Rounding.roundToInt(f) / 60;
		int secs = Rounding.roundToInt(f - (mins * 60));
		FrMainBinding binding = fragment.binding;
		TextView textView = binding.playerTotalTime;
		String format = String.format(Locale.ENGLISH, "%d:%d", Arrays.copyOf(new Object[]{Integer.valueOf(mins), Integer.valueOf(secs)}, 2));
		NullChecks.checkExpression(format, "format(locale, format, *args)");
		textView.setText(format);
	}

	public void setDuration(float f) {
		duration = f;
		// The slider max is the duration in milliseconds. For example, 12.5 s gives 12500.
		fragment.binding.playerSlider.setMax((int) (duration * 1000));
		// A position past a shorter new duration is clamped. For example, 20 s with duration 12.5
		// becomes 12.5, and the slider is set to 12500.
		if (currentPosition > duration) {
			currentPosition = duration;
			fragment.binding.playerSlider.setProgress((int) (currentPosition * 1000));
		}
		updateDurationLabel();
		updateDurationLabel();
		updateTimeLabel();
	}
}
