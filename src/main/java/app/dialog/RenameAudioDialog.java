/*
 * Lets the user edit an audio name in a text field and keeps the name field in step with every
 * text change. onCreateView builds the binding. onViewCreated installs the text watcher, hooks
 * both buttons to one shared DispatchClickListener and preloads the current name into the field.
 * onDestroyView clears the binding. name is both the value shown when the view is created and the
 * value the field writes back into.
 */
package app.dialog;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pellania.audioextractor.R;

import androidx.viewbinding.ViewBindings;

import app.adapters.DispatchClickListener;
import app.ui.BaseDialogFragment;
import databinding.RenameAudioDialogBinding;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class RenameAudioDialog extends BaseDialogFragment {

    /**
     * Non-null only while the view exists; onViewCreated uses it without a check.
     */
    public RenameAudioDialogBinding binding = null;

    public String extension = "m4a";

    /**
     * Starts empty and is overwritten with the full field text on each change.
     */
    public String name = "";

    public Function2<? super String, ? super String, Unit> onRenamed = null;

    public RenameAudioDialog() {
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.diag_rename_audio, container, false);
        // id is set before each lookup, so when one returns null it already holds that view's id
        // and the exception names it.
        int id = R.id.cancel_renaming;
        Button cancel = (Button) ViewBindings.findChildViewById(rootView, R.id.cancel_renaming);
        if (cancel != null) {
            id = R.id.input_name;
            EditText editText = (EditText) ViewBindings.findChildViewById(rootView, R.id.input_name);
            if (editText != null) {
                id = R.id.input_name_container;
                LinearLayout editContainer = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.input_name_container);
                if (editContainer != null) {
                    // The inflated root is this LinearLayout itself, so it needs no lookup.
                    LinearLayout root = (LinearLayout) rootView;
                    Button rename = (Button) ViewBindings.findChildViewById(rootView, R.id.rename_audio);
                    if (rename != null) {
                        binding = new RenameAudioDialogBinding(root, cancel, editText, editContainer, rename);
                        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
                        return root;
                    }
                    id = R.id.rename_audio;
                }
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only onTextChanged does work; the other two callbacks only assert that their arguments
        // are non-null.
        binding.inputName.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                Intrinsics.checkNotNullParameter(charSequence, "charSequence");
            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Intrinsics.checkNotNullParameter(charSequence, "charSequence");
                String str = charSequence.toString();
                // The whole current text replaces name, not just the changed range, so name always
                // equals the field contents after any edit.
                RenameAudioDialog.this.name = str;
            }

            public void afterTextChanged(Editable editable) {
                Intrinsics.checkNotNullParameter(editable, "editable");
            }
        });

        DispatchClickListener clickListener = new DispatchClickListener(this, 1);

        binding.cancelButton.setOnClickListener(clickListener);
        binding.renameButton.setOnClickListener(clickListener);
        // The watcher is already attached, so this setText fires onTextChanged and writes the same
        // value back into name.
        binding.inputName.setText(name);
        binding.inputNameContainer.requestFocus();
    }
}
