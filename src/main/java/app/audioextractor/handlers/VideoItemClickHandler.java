/*
 * Opens the video player for a tapped row in the video chooser. The click position is looked up in
 * the current list of the adapter's differ, which is the list on screen. The VideoItem found there
 * is passed to the activity.
 */
package app.audioextractor.handlers;

import app.adapters.ChooseVideoAdapter;
import app.functions.ItemCallback;
import com.pellania.audioextractor.fragments.ChooseVideoFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import app.media.VideoItem;

public final class VideoItemClickHandler extends Lambda implements Function1, ItemCallback {
    public final ChooseVideoFragment fragment;

    @Override
    public final Object invoke(Object p) {
        int position = ((Number) p).intValue();
        ChooseVideoAdapter adapter = this.fragment.adapter;

        // The position must be a valid index into this list, otherwise get throws.
        Object item = adapter.getDiffer().getCurrentList().get(position);
        VideoItem video = (VideoItem) item;
        this.fragment.getMainActivity().showVideoPlayer(video);
        return Unit.INSTANCE;
    }

    public VideoItemClickHandler(ChooseVideoFragment fragment) {
        super(1);
        this.fragment = fragment;
    }
}
