/*
 * Counterpart of the reset callback that uses a fade-in: it pauses playback for editing, deletes
 * the selection, seeks to the stored track's start seconds instead of 0, adds the layout's fade-in
 * at the envelope's sample, updates filters for the stored track and resumes.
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

public final class RestoreSoundTrackTask extends Lambda<Unit> implements Function0<Unit> {
    public final SoundTrackLayout layout;
    public final SoundTrack track;
    public final MainFragment fragment;

    public RestoreSoundTrackTask(MainFragment mainFragment, SoundTrackLayout soundTrackLayout, SoundTrack soundTrack) {
        super(0);
        this.fragment = mainFragment;
        this.layout = soundTrackLayout;
        this.track = soundTrack;
    }

    @Override
    public final Unit invoke() {
        this.fragment.pausePlaybackForEdit();
        this.layout.deleteSelected();
        this.fragment.getAudioPlayer().setPlaybackTime(this.track.getStartSeconds());
        SoundTrackLayout soundTrackLayout = this.layout;
        SoundTrack soundTrack = soundTrackLayout.getSoundTrack();
        // Both the layout's track and its envelope must be non-null; if either is null, this
        // throws after the selection is already deleted and the playback time moved, so playback
        // is not resumed.
        Intrinsics.checkNotNull(soundTrack);
        Envelope envelope = soundTrack.envelope;
        Intrinsics.checkNotNull(envelope);
        soundTrackLayout.addFilter(soundTrackLayout.getOrCreateFadeIn(envelope.sample));
        this.fragment.updateFilters(this.track);
        this.fragment.resumePlayback();
        return Unit.INSTANCE;
    }
}
