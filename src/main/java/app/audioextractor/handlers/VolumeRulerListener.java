/*
 * Reacts to ruler value changes but acts only on the voice volume ruler: the value is truncated to
 * an int, so 57.8 becomes 57, and stored in the static MainActivity.voiceVolume.
 */
package app.audioextractor.handlers;

import android.os.Handler;

import app.media.PostedAction;

import com.pellania.audioextractor.MainActivity;
import com.pellania.audioextractor.R;
import com.pellania.audioextractor.fragments.MainFragment;
import com.pellania.audioextractor.myviews.RulerDecimal;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class VolumeRulerListener extends Lambda<Unit> implements Function2<RulerDecimal, Float, Unit> {
    public final MainFragment fragment;

    public VolumeRulerListener(MainFragment mainFragment) {
        super(2);
        this.fragment = mainFragment;
    }

    @Override
    public final Unit invoke(RulerDecimal rulerDecimal, Float f) {
        float floatValue = f.floatValue();
        MainFragment mainFragment = this.fragment;
        if (rulerDecimal.getId() == R.id.voice_volume_ruler) {
            MainActivity.voiceVolume = (int) floatValue;
            if (mainFragment.wasPlayingBeforeEdit) {
                Handler handler = mainFragment.handler;
                // When playback was running as the edit began, every pending callback and message
                // on the fragment's handler is cleared and one PostedAction is posted after 100
                // ms, so rapid ruler moves leave only the last post pending; otherwise the volume
                // and its text are updated at once.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new PostedAction(mainFragment, 7), 100L);
            } else {
                mainFragment.applyGlobalVolume();
                mainFragment.updateVolumeText();
            }
        }
        return Unit.INSTANCE;
    }
}
