/*
 * Callback that removes the voice track from the main screen: it discards the fragment's voice
 * track layout, stores false under the "ars" preference, and then tells the activity that the
 * voice track was removed.
 */
package app.audioextractor.handlers;

import com.pellania.audioextractor.fragments.MainFragment;
import com.pellania.audioextractor.myviews.SoundTrackLayout;

import app.media.ViewUtilsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import databinding.FrMainBinding;

public final class HideVoiceTrackTask extends Lambda<Unit> implements Function0<Unit> {
    public final MainFragment fragment;

    public HideVoiceTrackTask(MainFragment mainFragment) {
        super(0);
        this.fragment = mainFragment;
    }

    @Override
    public final Unit invoke() {
        MainFragment mainFragment = this.fragment;
        FrMainBinding mainBinding = mainFragment.binding;
        // Fails fast with an exception if the fragment's view binding is already null, before any
        // state is changed.
        Intrinsics.checkNotNull(mainBinding);
        SoundTrackLayout soundTrackLayout = mainBinding.voiceTrackLayout;
        mainFragment.discardTrack(soundTrackLayout, false);
        ViewUtilsKt.putBooleanPref(this.fragment.getMainActivity(), "ars", false);
        this.fragment.getMainActivity().onVoiceTrackRemoved();
        return Unit.INSTANCE;
    }
}
