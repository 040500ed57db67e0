/*
 * Binds the views of fr_video_loaded: the video's name and thumbnail with its foreground view,
 * plus the edit and extract buttons. inflate builds the tree unattached, adds it to the parent
 * only on request and hands it to bind. bind requires every child and throws naming the first
 * missing ID. getRoot returns the LinearLayout root that bind received.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.pellania.audioextractor.R;

/**
 * View binding of fr_video_loaded.
 */
public final class LoadedVideoBinding {
    public final LinearLayout rootView;
    public final ImageButton butEditAudio;
    public final ImageButton butExtractAudio;
    public final TextView loadedVideoName;
    public final ImageView videoThumbnail;
    /**
     * Typed only as View, so any view class can carry the video_thumbnail_fg ID without a cast
     * failing.
     */
    public final View videoThumbnailFg;

    public LoadedVideoBinding(LinearLayout rootView, ImageButton butEditAudio, ImageButton butExtractAudio,
                              TextView loadedVideoName, ImageView videoThumbnail, View videoThumbnailFg) {
        this.rootView = rootView;
        this.butEditAudio = butEditAudio;
        this.butExtractAudio = butExtractAudio;
        this.loadedVideoName = loadedVideoName;
        this.videoThumbnail = videoThumbnail;
        this.videoThumbnailFg = videoThumbnailFg;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static LoadedVideoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fr_video_loaded, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static LoadedVideoBinding bind(View root) {
        // This order sets the indexes cast in the constructor call below; both must change
        // together.
        int[] ids = {R.id.but_edit_audio, R.id.but_extract_audio, R.id.loaded_video_name, R.id.video_thumbnail, R.id.video_thumbnail_fg};
        View[] v = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            v[i] = ViewBindings.findChildViewById(root, ids[i]);
            if (v[i] == null) throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(ids[i])));
        }
        // v[4] goes in without a cast, matching its plain View field.
        return new LoadedVideoBinding((LinearLayout) root, (ImageButton) v[0], (ImageButton) v[1], (TextView) v[2], (ImageView) v[3], v[4]);
    }
}
