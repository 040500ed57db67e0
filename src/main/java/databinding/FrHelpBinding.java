/*
 * Holds the help screen's root ScrollView and its privacy policy text; inflate passes its
 * arguments straight to the inflater and bind wraps the result.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.pellania.audioextractor.R;

/** Views of fr_help. */
public final class FrHelpBinding {
    public final ScrollView root;
    public final TextView privacyPolicy;

    public FrHelpBinding(ScrollView root, TextView privacyPolicy) {
        this.root = root;
        this.privacyPolicy = privacyPolicy;
    }

    public static FrHelpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return bind(inflater.inflate(R.layout.fr_help, parent, attachToParent));
    }

    public static FrHelpBinding bind(View root) {
        // Nothing is checked here, so privacyPolicy is null when no view has that ID, and a root
        // that is not a ScrollView throws ClassCastException.
        return new FrHelpBinding((ScrollView) root, ViewBindings.findChildViewById(root, R.id.privacy_policy));
    }
}
