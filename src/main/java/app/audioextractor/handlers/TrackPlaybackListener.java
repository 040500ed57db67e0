/*
 * Bridges seek gestures on a track layout to the fragment's player: a seek start pauses playback
 * for editing, a seek end resumes it, and each seek position is converted from a waveform pixel to
 * seconds before seeking.
 */
package app.audioextractor.handlers;

import com.pellania.audioextractor.fragments.MainFragment;
import com.pellania.audioextractor.myviews.SoundTrackLayout;

public final class TrackPlaybackListener implements SoundTrackLayout.PlaybackListener {
    public final SoundTrackLayout layout;
    public final MainFragment fragment;

    public TrackPlaybackListener(SoundTrackLayout soundTrackLayout, MainFragment mainFragment) {
        this.layout = soundTrackLayout;
        this.fragment = mainFragment;
    }

    @Override
    public final void onSeekStart() {
        this.fragment.pausePlaybackForEdit();
    }

    @Override
    public final void onSeekEnd() {
        this.fragment.resumePlayback();
    }

    @Override
    public final void onSeekTo(int pixel) {
        float seconds = this.layout.getWaveform().pixelToSeconds(pixel);
        this.fragment.getAudioPlayer().seekTo(seconds, true);
    }
}
