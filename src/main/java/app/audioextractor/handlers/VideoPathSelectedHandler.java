/*
 * Receives the audio path obtained from a chosen video and loads it into the native engine. With a
 * non-null path it records whether the source is m4a, prepares the output file and saves the
 * session in the background. It then clears the native trims and filters, initializes the engine
 * and sets the path as the only audio source. A zero result from setAudioSources shows a
 * couldn't-open alert, otherwise the screen moves to the creating-audio destination. A null path
 * shows a generic error toast.
 */
package app.audioextractor.handlers;

import com.pellania.audioextractor.JNI;
import com.pellania.audioextractor.R;
import com.pellania.audioextractor.fragments.VideoLoadedFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.media.ViewUtilsKt;

public final class VideoPathSelectedHandler extends Lambda<Unit> implements Function1<String, Unit> {
    public final VideoLoadedFragment fragment;

    /**
     * Output name passed to prepareOutputFile together with sourcePath.
     */
    public final String outputName;

    /**
     * Source description, searched for "audio/m4a" to set isM4aAudio; it must be non-null whenever
     * a path arrives.
     */
    public final String sourcePath;

    public VideoPathSelectedHandler(VideoLoadedFragment fragment, String outputName, String sourcePath) {
        super(1);
        this.fragment = fragment;
        this.outputName = outputName;
        this.sourcePath = sourcePath;
    }

    @Override
    public final Unit invoke(String p) {
        String audioPath = p;
        if (audioPath != null) {
            VideoLoadedFragment loadedFragment = this.fragment;
            String outputName = this.outputName;
            String sourcePath = this.sourcePath;
            loadedFragment.getMainActivity().isM4aAudio = sourcePath.contains("audio/m4a");
            loadedFragment.getMainActivity().prepareOutputFile(outputName, sourcePath);
            loadedFragment.getMainActivity().saveSessionInBg();
            // Empty arrays with zero counts reset the trims and filters before initialize, so
            // earlier edits do not carry over to the new source.
            int[] trims = new int[0];
            float[] filters = new float[0];
            JNI.Companion jni = JNI.Companion;
            jni.updateTrimsArray(trims, 0, 0);
            jni.updateFiltersArray(filters, 0, 0);
            jni.initialize();
            // One source and a one-entry int array of zero; a return value of 0 means the audio
            // could not be opened.
            if (jni.setAudioSources(new String[]{audioPath}, new int[1]) == 0) {
                ViewUtilsKt.showAlert(loadedFragment.getMainActivity(), loadedFragment.getString(R.string.sorry), loadedFragment.getString(R.string.couldnt_open_audio), true, null);
            } else {
                loadedFragment.updateContextualMenu(R.id.destination_creating_audio, null);
            }
        } else {
            this.fragment.getMainActivity().showSomethingWentWrongToast();
        }

        return Unit.INSTANCE;
    }
}
