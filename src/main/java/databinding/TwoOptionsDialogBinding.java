/*
 * Holds the views of diag_two_options: a title inside its container and two option buttons under a
 * LinearLayout root. inflate forwards its arguments to the inflater, and bind looks up each child
 * by ID and casts the root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.pellania.audioextractor.R;

/** Views of diag_two_options. */
public final class TwoOptionsDialogBinding {
    public final LinearLayout root;
    public final Button option1;
    public final Button option2;
    public final TextView title;
    public final LinearLayout titleCont;

    public TwoOptionsDialogBinding(LinearLayout root, Button option1, Button option2, TextView title, LinearLayout titleCont) {
        this.root = root;
        this.option1 = option1;
        this.option2 = option2;
        this.title = title;
        this.titleCont = titleCont;
    }

    public static TwoOptionsDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflater.inflate(R.layout.diag_two_options, parent, attachToParent));
    }

    public static TwoOptionsDialogBinding bind(View root) {
        // No child is checked, so a missing ID leaves its field null. findChildViewById is
        // generic, so each result takes the type of the parameter it fills.
        return new TwoOptionsDialogBinding((LinearLayout) root, ViewBindings.findChildViewById(root, R.id.option_1),
                ViewBindings.findChildViewById(root, R.id.option_2), ViewBindings.findChildViewById(root, R.id.title),
                ViewBindings.findChildViewById(root, R.id.title_cont));
    }
}
