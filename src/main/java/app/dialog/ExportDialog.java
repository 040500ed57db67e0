/*
 * Asks for an export name and two spinner choices in a dialog. onCreateView gathers seven required
 * views into binding, and onViewCreated sets default selections, fills in the name and routes both
 * buttons to one ClickDispatcher. Callers may set initialName beforehand; without it a random name
 * is generated. onExport is a callback taking two strings and an integer.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pellania.audioextractor.R;

import java.util.Random;

import app.binding.ExportBinding;
import app.media.ClickDispatcher;
import app.ui.BaseDialogFragment;
import app.util.CommonUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * The dialog that shows up to ask the user some info.
 */
public final class ExportDialog extends BaseDialogFragment {
    public static final int DEFAULT_SELECTION;
    public Function3<? super String, ? super String, ? super Integer, Unit> onExport;
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    public ExportBinding binding;
    /**
     * Filename to use initially.
     */
    public String initialName;

    static {
        DEFAULT_SELECTION = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.diag_export, container, false);
        // Tracks which required view is being looked up, for the error message.
        int missingId = R.id.bitrate_spinner;
        Spinner bitrateSpinner = (Spinner) CommonUtils.findChildViewById(view, R.id.bitrate_spinner);
        if (bitrateSpinner != null) {
            missingId = R.id.cancel_creation;
            Button cancelButton = (Button) CommonUtils.findChildViewById(view, R.id.cancel_creation);
            if (cancelButton != null) {
                missingId = R.id.create_video;
                Button createButton = (Button) CommonUtils.findChildViewById(view, R.id.create_video);
                if (createButton != null) {
                    missingId = R.id.input_name;
                    EditText inputName = (EditText) CommonUtils.findChildViewById(view, R.id.input_name);
                    if (inputName != null) {
                        missingId = R.id.input_name_container;
                        LinearLayout inputNameContainer = (LinearLayout) CommonUtils.findChildViewById(view, R.id.input_name_container);
                        if (inputNameContainer != null) {
                            // The layout root must be a LinearLayout; the cast runs before the
                            // quality spinner lookup.
                            LinearLayout mainLayout = (LinearLayout) view;
                            Spinner qualitySpinner = (Spinner) CommonUtils.findChildViewById(view, R.id.quality_spinner);
                            if (qualitySpinner != null) {
                                binding = new ExportBinding(
                                        bitrateSpinner, cancelButton, createButton, inputName,
                                        inputNameContainer, mainLayout, qualitySpinner);
                                return mainLayout;
                            }
                            // Set only after the quality lookup fails, unlike the others, but
                            // still before the exception is built.
                            missingId = R.id.quality_spinner;
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases view references once the view is gone.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayout linearLayout = binding.inputNameContainer;
        linearLayout.requestFocus();
        // Both positions index each spinner's entry list, so reordering or shortening those lists
        // changes or breaks these defaults.
        binding.qualitySpinner.setSelection(1);
        binding.bitrateSpinner.setSelection(2);
        String initialName = this.initialName;
        if (initialName == null) {
            // nextInt(1000000) yields 0 to 999999, giving names like Audio_48213.
            initialName = "Audio_" + new Random().nextInt(1000000);
        }
        binding.inputName.setText(initialName);
        // Both buttons share this listener, so any distinction between cancel and create rests on
        // the clicked view it receives.
        ClickDispatcher clickDispatcher =
                new ClickDispatcher(this, 2);
        binding.cancelButton.setOnClickListener(clickDispatcher);
        binding.createButton.setOnClickListener(clickDispatcher);
    }
}
