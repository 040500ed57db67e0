/*
 * Finds the views of the export dialog by id and keeps them as final fields. inflate builds the
 * diag_export layout and passes its root to bind. bind looks up six child views, throws if any is
 * absent, and casts each to its type, using the root itself as mainLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.viewbinding.ViewBindings;

import com.pellania.audioextractor.R;

/**
 * View binding of diag_export. qualitySpinner holds the format (mp3, m4a).
 */
public final class ExportBinding {
    public final Spinner bitrateSpinner;
    public final Button cancelButton;
    public final Button createButton;
    public final EditText inputName;
    public final LinearLayout inputNameContainer;
    public final LinearLayout mainLayout;
    public final Spinner qualitySpinner;

    public ExportBinding(Spinner bitrateSpinner, Button cancelButton, Button createButton, EditText inputName,
                         LinearLayout inputNameContainer, LinearLayout mainLayout, Spinner qualitySpinner) {
        this.bitrateSpinner = bitrateSpinner;
        this.cancelButton = cancelButton;
        this.createButton = createButton;
        this.inputName = inputName;
        this.inputNameContainer = inputNameContainer;
        this.mainLayout = mainLayout;
        this.qualitySpinner = qualitySpinner;
    }

    public LinearLayout getRoot() {
        return mainLayout;
    }

    public static ExportBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false and adding the root afterwards still applies the
        // parent's layout params. When attachToParent is true, parent must be non-null.
        View root = inflater.inflate(R.layout.diag_export, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ExportBinding bind(View root) {
        // The constructor call below depends on this order: index 0 is the bitrate spinner, 3 the
        // name field and 5 the quality spinner.
        int[] ids = {R.id.bitrate_spinner, R.id.cancel_creation, R.id.create_video, R.id.input_name, R.id.input_name_container, R.id.quality_spinner};
        View[] v = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            v[i] = ViewBindings.findChildViewById(root, ids[i]);
            // A missing id throws at once and names the resource, so a layout change fails at bind
            // time instead of as a later null.
            if (v[i] == null) throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(ids[i])));
        }
        return new ExportBinding((Spinner) v[0], (Button) v[1], (Button) v[2], (EditText) v[3], (LinearLayout) v[4], (LinearLayout) root, (Spinner) v[5]);
    }
}
