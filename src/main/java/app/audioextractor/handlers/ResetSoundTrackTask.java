/*
 * Callback that pauses playback for editing, deletes the current selection, moves playback to time
 * 0, adds the layout's fade-out at the envelope's sample, updates the fragment's filters for the
 * stored track and resumes playback.
 */
package app.audioextractor.handlers;

import com.pellania.audioextractor.fragments.MainFragment;
import com.pellania.audioextractor.myviews.SoundTrackLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import tracks.Envelope;
import tracks.SoundTrack;

public final class ResetSoundTrackTask extends Lambda<Unit> implements Function0<Unit> {
    public final SoundTrackLayout layout;
    public final SoundTrack track;
    public final MainFragment fragment;

    public ResetSoundTrackTask(MainFragment mainFragment, SoundTrackLayout soundTrackLayout, SoundTrack soundTrack) {
        super(0);
        this.fragment = mainFragment;
        this.layout = soundTrackLayout;
        this.track = soundTrack;
    }

    @Override
    public final Unit invoke() {
        // Pausing comes first and resuming last, so the selection and filter changes happen while
        // playback is held; if any step in between throws, the resume call is never reached.
        this.fragment.pausePlaybackForEdit();
        this.layout.deleteSelected();
        this.fragment.getAudioPlayer().setPlaybackTime(0.0f);
        SoundTrackLayout soundTrackLayout = this.layout;
        SoundTrack soundTrack = soundTrackLayout.getSoundTrack();
        Intrinsics.checkNotNull(soundTrack);
        Envelope envelope = soundTrack.envelope;
        Intrinsics.checkNotNull(envelope);
        soundTrackLayout.addFilter(soundTrackLayout.getOrCreateFadeOut(envelope.sample));
        this.fragment.updateFilters(this.track);
        this.fragment.resumePlayback();
        return Unit.INSTANCE;
    }
}
