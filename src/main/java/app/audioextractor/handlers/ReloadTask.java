/*
 * Callback that reapplies the global volume, refreshes the volume text from it, and then calls the
 * player's togglePlayback, so the volume is in place before that playback call.
 */
package app.audioextractor.handlers;

import com.pellania.audioextractor.fragments.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ReloadTask extends Lambda<Unit> implements Function0<Unit> {
    public final MainFragment fragment;

    public ReloadTask(MainFragment mainFragment) {
        super(0);
        this.fragment = mainFragment;
    }

    @Override
    public final Unit invoke() {
        this.fragment.applyGlobalVolume();
        this.fragment.updateVolumeText();
        this.fragment.getAudioPlayer().togglePlayback();
        return Unit.INSTANCE;
    }
}
