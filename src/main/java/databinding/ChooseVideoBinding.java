/*
 * Binds the fr_choose_video layout's children to typed fields. inflate builds the view tree and
 * hands it to bind, which looks up each required child by id and fails on the first one that is
 * absent. The constructor only stores the references, and every field is final.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.pellania.audioextractor.R;

/**
 * View binding of fr_choose_video. The root is held twice, as rootView and as mainLayout.
 */
public final class ChooseVideoBinding {
    public final ConstraintLayout rootView;
    public final ImageButton audiosFolder;
    public final FloatingActionButton fabGooglePhotos;
    public final FloatingActionButton fabOpenSaf;
    public final ConstraintLayout mainLayout;
    public final TextView noAudiosMessage;
    public final RecyclerView recyclerView;

    public ChooseVideoBinding(ConstraintLayout rootView, ImageButton audiosFolder, FloatingActionButton fabGooglePhotos,
                              FloatingActionButton fabOpenSaf, ConstraintLayout mainLayout, TextView noAudiosMessage,
                              RecyclerView recyclerView) {
        this.rootView = rootView;
        this.audiosFolder = audiosFolder;
        this.fabGooglePhotos = fabGooglePhotos;
        this.fabOpenSaf = fabOpenSaf;
        this.mainLayout = mainLayout;
        this.noAudiosMessage = noAudiosMessage;
        this.recyclerView = recyclerView;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static ChooseVideoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflated detached so the layout params come from parent without attaching; when
        // attachToParent is true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.fr_choose_video, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ChooseVideoBinding bind(View root) {
        // The index of each id here is the index into v that the constructor call below reads.
        int[] ids = {R.id.audios_folder, R.id.fab_google_photos, R.id.fab_open_saf, R.id.no_audios_message, R.id.recycler_view};
        View[] v = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            v[i] = ViewBindings.findChildViewById(root, ids[i]);
            // The message carries the missing id's full resource name.
            if (v[i] == null) throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(ids[i])));
        }
        // The root is cast to ConstraintLayout for both root parameters, so a different root type
        // fails here with ClassCastException.
        return new ChooseVideoBinding((ConstraintLayout) root, (ImageButton) v[0], (FloatingActionButton) v[1],
                (FloatingActionButton) v[2], (ConstraintLayout) root, (TextView) v[3], (RecyclerView) v[4]);
    }
}
