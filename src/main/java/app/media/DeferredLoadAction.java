package app.media;

import com.pellania.audioextractor.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * When invoked, plays the captured entry through playSong, always passing false as the second
 * argument.
 */
public final class DeferredLoadAction extends Lambda implements Function0 {
    public final MainActivity activity;
    public final AudioItem entry;

    public DeferredLoadAction(MainActivity activity, AudioItem entry) {
        super(0);
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        AudioItem entry = this.entry;
        activity.playSong(entry, false);
        return Unit.INSTANCE;
    }
}
