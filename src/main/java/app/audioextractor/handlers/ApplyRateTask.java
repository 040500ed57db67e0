package app.audioextractor.handlers;

import com.pellania.audioextractor.fragments.MainFragment;

import app.media.TrackPlaybackController;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ApplyRateTask extends Lambda<Unit> implements Function0<Unit> {
    public final float $speed;
    public final MainFragment this$0;

    public ApplyRateTask(MainFragment mainFragment, float f) {
        super(0);
        this.this$0 = mainFragment;
        this.$speed = f;
    }

    @Override
    public final Unit invoke() {
        TrackPlaybackController audioPlayer = this.this$0.getAudioPlayer();
        // Speed is assigned before togglePlayback is called, so the toggle sees the new rate, not
        // the old one.
        audioPlayer.speed = this.$speed;
        audioPlayer.togglePlayback();
        return Unit.INSTANCE;
    }
}
