/*
 * A zero-argument Kotlin function that asks the captured activity to delete the captured audio
 * entry through deleteSongIfPermitted, then returns Unit.
 */
package app.media;

import com.pellania.audioextractor.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeleteSongAction extends Lambda implements Function0 {
    public final MainActivity activity;
    public final AudioFileUri entry;

    public DeleteSongAction(MainActivity activity, AudioFileUri entry) {
        // The arity of 0 tells the Kotlin Lambda base that invoke takes no arguments.
        super(0);
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final Object invoke() {
        activity.deleteSongIfPermitted(entry);
        return Unit.INSTANCE;
    }
}
