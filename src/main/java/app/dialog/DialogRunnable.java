package app.dialog;

import android.app.Activity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Shows a dialog from the main thread; posted through runOnUiThread so callers on any thread can
 * show it. kind only names the tag.
 */
public final class DialogRunnable implements Runnable {
    public final DialogFragment dialog;
    public final Activity activity;
    public final int kind;

    public DialogRunnable(DialogFragment dialog, Activity activity, int kind) {
        this.dialog = dialog;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "Dialog" + kind);
    }
}
