/*
 * Bridges playback events from the track layout into a TrackPlaybackController. It copies each
 * reported position into the controller and refreshes the time label and seek bar. When playback
 * ends, it also switches the button back to the play icon.
 */
package app.media;

import app.checks.NullChecks;

import com.pellania.audioextractor.myviews.SoundTrackLayout;

/**
 * Responds to playback events from the track layout and updates UI state accordingly.
 */
public final class TrackListener implements SoundTrackLayout.PlayingEventsListener {

	public final TrackPlaybackController controller;

	public TrackListener(TrackPlaybackController controller) {
		this.controller = controller;
	}

	@Override
	public void onPositionChanged(float position) {
		// Both refresh calls below write to their views only when the rounded second or
		// millisecond progress has changed, so frequent position events stay cheap.
		controller.currentPosition = position;
		controller.updateTimeLabel();
		controller.updateSeekBar();
	}

	@Override
	public void onPlaybackEnded() {
		try {
			// Any exception in this block, including one raised by this null check, is printed and
			// swallowed, so the UI may be left unchanged.
			NullChecks.checkNotNull(controller.player);
			// On end, the position is read back from the player rather than from the last reported
			// event.
			controller.currentPosition = controller.player.getPosition();
			controller.updateTimeLabel();
			controller.updateSeekBar();
			controller.updatePlayButton(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
