/*
 * A no-argument callback that applies a playback speed captured at construction: when invoked it
 * writes the speed straight into the fragment's TrackPlaybackController and then calls
 * togglePlayback, so the new value is already set when that call runs.
 */
package app.audioextractor.handlers;

import com.pellania.audioextractor.fragments.MainFragment;

import app.media.TrackPlaybackController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ApplyRateTask extends Lambda<Unit> implements Function0<Unit> {
    public final float speed;
    public final MainFragment fragment;

    public ApplyRateTask(MainFragment mainFragment, float speed) {
        super(0);
        this.fragment = mainFragment;
        this.speed = speed;
    }

    @Override
    public final Unit invoke() {
        TrackPlaybackController audioPlayer = this.fragment.getAudioPlayer();
        audioPlayer.speed = this.speed;
        audioPlayer.togglePlayback();
        return Unit.INSTANCE;
    }
}
