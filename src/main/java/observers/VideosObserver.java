package observers;

import androidx.lifecycle.Observer;

import com.pellania.audioextractor.fragments.ChooseVideoFragment;

import java.util.ArrayList;

import app.media.VideoItem;
import app.media.ViewUtilsKt;

/**
 * Shows each list the view model publishes: the rows, or the empty message when there are none.
 */
public final class VideosObserver implements Observer<ArrayList<VideoItem>> {
    public final ChooseVideoFragment fragment;

    public VideosObserver(ChooseVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(ArrayList<VideoItem> videos) {
        fragment.getMainActivity().hidePleaseWait(true);
        fragment.adapter.getDiffer().submitList(videos);
        if (videos.isEmpty()) ViewUtilsKt.showView(fragment.binding.noAudiosMessage);
        else ViewUtilsKt.hideView(fragment.binding.noAudiosMessage);
    }
}
