/*
 * Callback that stores whether the player is playing at the moment it runs in the fragment's
 * wasPlayingBeforeEdit flag, which VolumeRulerListener reads to choose between delayed and
 * immediate volume updates.
 */
package app.audioextractor.handlers;

import com.pellania.audioextractor.fragments.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SliderStartListener extends Lambda<Unit> implements Function0<Unit> {
    public final MainFragment fragment;

    public SliderStartListener(MainFragment mainFragment) {
        super(0);
        this.fragment = mainFragment;
    }

    @Override
    public final Unit invoke() {
        this.fragment.wasPlayingBeforeEdit = this.fragment.getAudioPlayer().isPlayerPlaying();
        return Unit.INSTANCE;
    }
}
