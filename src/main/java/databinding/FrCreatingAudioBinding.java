/*
 * Keeps direct references to the views of the fr_creating_audio layout so callers reach them
 * without repeated lookups. inflate builds the view tree without attaching it, adds it to the
 * parent only on request, then passes it to bind. bind finds every required child by ID and throws
 * at the first one missing. The constructor only stores what bind found, and getRoot returns the
 * same ScrollView that bind received as its root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.pellania.audioextractor.R;

/**
 * View binding of fr_creating_audio (also called CreatingAudioBinding). top_text is required but
 * not kept.
 */
public final class FrCreatingAudioBinding {
    public final ProgressBar bar;
    public final Button butContinue;
    public final ImageButton butPlayAudio;
    public final ImageButton butPlayAudio2;
    public final ImageButton butShareAudio;
    public final Button cancelCreation;
    public final LinearLayout completedPanel;
    public final LinearLayout creatingPanel;
    public final TextView extension;
    public final TextView leftText;
    public final ScrollView rootView;
    public final TextView rightText;

    public FrCreatingAudioBinding(ProgressBar bar, Button butContinue, ImageButton butPlayAudio, ImageButton butPlayAudio2,
                                  ImageButton butShareAudio, Button cancelCreation, LinearLayout completedPanel,
                                  LinearLayout creatingPanel, TextView extension, TextView leftText, ScrollView rootView,
                                  TextView rightText) {
        this.bar = bar;
        this.butContinue = butContinue;
        this.butPlayAudio = butPlayAudio;
        this.butPlayAudio2 = butPlayAudio2;
        this.butShareAudio = butShareAudio;
        this.cancelCreation = cancelCreation;
        this.completedPanel = completedPanel;
        this.creatingPanel = creatingPanel;
        this.extension = extension;
        this.leftText = leftText;
        this.rootView = rootView;
        this.rightText = rightText;
    }

    public ScrollView getRoot() {
        return rootView;
    }

    public static FrCreatingAudioBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false makes inflate return the layout's own root rather than the parent, so bind
        // always gets the right view; when attachToParent is true, parent must be non-null for
        // addView.
        View root = inflater.inflate(R.layout.fr_creating_audio, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static FrCreatingAudioBinding bind(View root) {
        // This order fixes the indexes read in the constructor call below, from v[0] for the
        // ProgressBar to v[10] for right_text. Inserting or moving an ID without changing the
        // casts hands a view to the wrong field or throws ClassCastException.
        int[] ids = {R.id.bar, R.id.but_continue, R.id.but_play_audio, R.id.but_play_audio_2, R.id.but_share_audio, R.id.cancel_creation,
                R.id.completed_panel, R.id.creating_panel, R.id.extension, R.id.left_text, R.id.right_text, R.id.top_text};
        View[] v = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            v[i] = ViewBindings.findChildViewById(root, ids[i]);
            // getResourceName turns the int ID into its full package:type/name form, so the
            // message says which view the layout lacks.
            if (v[i] == null) throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(ids[i])));
        }
        return new FrCreatingAudioBinding((ProgressBar) v[0], (Button) v[1], (ImageButton) v[2], (ImageButton) v[3], (ImageButton) v[4],
                (Button) v[5], (LinearLayout) v[6], (LinearLayout) v[7], (TextView) v[8], (TextView) v[9], (ScrollView) root, (TextView) v[10]);
    }
}
