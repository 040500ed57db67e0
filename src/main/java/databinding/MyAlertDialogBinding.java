/*
 * Holds the views of diag_my_alert: title, message and the OK and cancel buttons inside a
 * ConstraintLayout root. inflate forwards its arguments to the inflater and bind looks up each
 * child by ID.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.pellania.audioextractor.R;

/** Views of diag_my_alert. */
public final class MyAlertDialogBinding {
    public final Button cancelButton;
    public final ConstraintLayout root;
    public final TextView message;
    public final Button okButton;
    public final TextView title;

    public MyAlertDialogBinding(Button cancelButton, ConstraintLayout root, TextView message, Button okButton, TextView title) {
        this.cancelButton = cancelButton;
        this.root = root;
        this.message = message;
        this.okButton = okButton;
        this.title = title;
    }

    public static MyAlertDialogBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflater.inflate(R.layout.diag_my_alert, parent, attachToParent));
    }

    public static MyAlertDialogBinding bind(View root) {
        // Lookups are unchecked, so a missing ID leaves its field null. The generic
        // findChildViewById lets the parameter types pick each cast, so the argument order
        // (cancel, root, message, ok, title) must track the constructor.
        return new MyAlertDialogBinding(ViewBindings.findChildViewById(root, R.id.cancel), (ConstraintLayout) root,
                ViewBindings.findChildViewById(root, R.id.message), ViewBindings.findChildViewById(root, R.id.ok),
                ViewBindings.findChildViewById(root, R.id.title));
    }
}
