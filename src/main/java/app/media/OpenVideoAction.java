/*
 * A zero-argument Kotlin function that asks the captured activity to open the captured video
 * outside the app through openVideoExternally, then returns Unit.
 */
package app.media;

import com.pellania.audioextractor.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class OpenVideoAction extends Lambda implements Function0 {

    public final MainActivity activity;
    public final VideoItem video;
    public OpenVideoAction(MainActivity activity, VideoItem video) {
        super(0);
        this.activity = activity;
        this.video = video;
    }

    @Override
    public final Object invoke() {
        activity.openVideoExternally(video);
        return Unit.INSTANCE;
    }


}
