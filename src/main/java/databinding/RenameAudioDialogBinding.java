/*
 * Only carries the views of the rename dialog layout: it has no inflate or bind, so whoever builds
 * it passes in each view. The fields keep those views unchanged, including the container around
 * the name input.
 */
package databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * View binding of diag_rename_audio, filled by RenameAudioDialog.
 */
public final class RenameAudioDialogBinding {
    public final LinearLayout rootView;
    public final Button cancelButton;
    public final EditText inputName;
    public final LinearLayout inputNameContainer;
    public final Button renameButton;

    public RenameAudioDialogBinding(LinearLayout rootView, Button cancelButton, EditText inputName,
                                    LinearLayout inputNameContainer, Button renameButton) {
        this.rootView = rootView;
        this.cancelButton = cancelButton;
        this.inputName = inputName;
        this.inputNameContainer = inputNameContainer;
        this.renameButton = renameButton;
    }
}
