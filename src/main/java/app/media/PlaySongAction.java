/*
 * A zero-argument Kotlin function that plays the captured audio entry through the captured
 * activity's playSong, always passing false as the second argument, then returns Unit.
 */
package app.media;

import com.pellania.audioextractor.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class PlaySongAction extends Lambda implements Function0 {
    public final MainActivity activity;
    public final AudioFileUri entry;

    public PlaySongAction(MainActivity activity, AudioFileUri entry) {
        super(0);
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final Object invoke() {
        activity.playSong(entry, false);
        return Unit.INSTANCE;
    }
}
