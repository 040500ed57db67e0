/*
 * A long press on the view opens the activity's current video in another app. currentVideo must be
 * set, or requireNonNull throws a NullPointerException. Returning true marks the long click as
 * consumed.
 */
package app.audioextractor.handlers;

import android.view.View;

import com.pellania.audioextractor.MainActivity;
import com.pellania.audioextractor.fragments.VideoLoadedFragment;

import app.media.VideoItem;

import java.util.Objects;

public final class VideoLongClickListener implements View.OnLongClickListener {
    public final VideoLoadedFragment fragment;

    public final boolean onLongClick(View p) {
        VideoLoadedFragment loadedFragment = this.fragment;
        MainActivity activity = loadedFragment.getMainActivity();
        VideoItem video = loadedFragment.getMainActivity().currentVideo;
        Objects.requireNonNull(video);
        activity.openVideoExternally(video);
        return true;
    }

    public VideoLongClickListener(VideoLoadedFragment fragment) {
        this.fragment = fragment;
    }
}
