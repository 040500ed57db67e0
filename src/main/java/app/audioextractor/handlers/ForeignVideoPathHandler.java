/*
 * Receives the path produced for a foreign video and starts loading it. A non-null path resets the
 * global volume through the native layer and sets the static voiceVolume to 100. It then launches
 * ForeignVideoPathCoroutine in the fragment's lifecycle scope, to run once the fragment is at
 * least started. A null path shows a generic error toast.
 */
package app.audioextractor.handlers;

import androidx.lifecycle.LifecycleOwnerKt;

import com.pellania.audioextractor.JNI;
import com.pellania.audioextractor.MainActivity;
import com.pellania.audioextractor.fragments.VideoLoadedFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ForeignVideoPathHandler extends Lambda implements Function1 {
    public final VideoLoadedFragment fragment;

    public final Object invoke(Object p) {
        String path = (String) p;
        if (path != null) {
            // The volume is reset before the coroutine is launched, so the resets happen even if
            // that coroutine later leaves the tracks unchanged.
            JNI.Companion.updateGlobalVolume(1.0F, 0.0F);
            MainActivity.voiceVolume = 100;
            VideoLoadedFragment loadedFragment = this.fragment;
            LifecycleOwnerKt.getLifecycleScope(loadedFragment)
                    .launchWhenStarted(new ForeignVideoPathCoroutine(loadedFragment, path, null));
        } else {
            this.fragment.getMainActivity().showSomethingWentWrongToast();
        }

        return Unit.INSTANCE;
    }

    public ForeignVideoPathHandler(VideoLoadedFragment fragment) {
        super(1);
        this.fragment = fragment;
    }
}
