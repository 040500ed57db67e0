/*
 * Callback that does not hide the voice track itself but passes a new HideVoiceTrackTask for the
 * same fragment to the player's playAndNotify, which receives it as a callback to invoke.
 */
package app.audioextractor.handlers;

import com.pellania.audioextractor.fragments.MainFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LeaveEditionTask extends Lambda<Unit> implements Function0<Unit> {
    public final MainFragment fragment;

    public LeaveEditionTask(MainFragment mainFragment) {
        super(0);
        this.fragment = mainFragment;
    }

    @Override
    public final Unit invoke() {
        this.fragment.getAudioPlayer().playAndNotify(new HideVoiceTrackTask(this.fragment));
        return Unit.INSTANCE;
    }
}
