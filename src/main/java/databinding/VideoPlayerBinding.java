/*
 * Binds the video player dialog's views: the VideoView, its play/pause button, seek bar, title and
 * the current and total time labels. inflate builds the tree unattached, adds it to the parent
 * only when asked and passes it to bind. bind requires every child and throws naming the first
 * absent ID. getRoot and mainLayout give the same LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewbinding.ViewBindings;

import com.pellania.audioextractor.R;

/**
 * View binding of diag_video_player.
 */
public final class VideoPlayerBinding {
    public final LinearLayout mainLayout;
    public final TextView currentTime;
    public final ImageButton playPause;
    public final SeekBar slider;
    public final TextView title;
    public final TextView totalTime;
    public final VideoView videoView;

    public VideoPlayerBinding(LinearLayout mainLayout, TextView currentTime, ImageButton playPause, SeekBar slider,
                              TextView title, TextView totalTime, VideoView videoView) {
        this.mainLayout = mainLayout;
        this.currentTime = currentTime;
        this.playPause = playPause;
        this.slider = slider;
        this.title = title;
        this.totalTime = totalTime;
        this.videoView = videoView;
    }

    public LinearLayout getRoot() {
        return mainLayout;
    }

    public static VideoPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false returns the layout's own root, which bind casts to LinearLayout; attaching
        // afterwards needs a non-null parent.
        View root = inflater.inflate(R.layout.diag_video_player, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static VideoPlayerBinding bind(View root) {
        // Index order here must match the casts below: v[0] is the current time, v[1] play/pause,
        // and so on through v[5], the VideoView.
        int[] ids = {R.id.player_curr_time, R.id.player_play_pause, R.id.player_slider, R.id.player_title, R.id.player_tot_time, R.id.video_view};
        View[] v = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            v[i] = ViewBindings.findChildViewById(root, ids[i]);
            if (v[i] == null) throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(ids[i])));
        }
        // A root that is not a LinearLayout throws ClassCastException here, after every child was
        // found.
        return new VideoPlayerBinding((LinearLayout) root, (TextView) v[0], (ImageButton) v[1], (SeekBar) v[2], (TextView) v[3], (TextView) v[4], (VideoView) v[5]);
    }
}
