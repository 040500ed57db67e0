package app.action;

import app.ui.BaseDialogFragment;

/**
 * Action a dialog posts to its own view to close itself once the current pass is over, as the
 * audio player does when it has no track (kind 7, the only kind posted).
 */
public final class DialogAction implements Runnable {
    public final BaseDialogFragment dialog;
    public final int kind;

    public DialogAction(BaseDialogFragment dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void run() {
        dialog.dismissAllowingStateLoss();
    }
}
