package app.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import app.ui.BaseDialogFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Asks whether to leave the app. The texts and okCallback are set before show; cancel only closes.
 */
public final class ExitDialogFragment extends BaseDialogFragment {
    public String messageText;
    public String okText;
    public String cancelText;
    public Function0<Unit> okCallback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(messageText)
                .setPositiveButton(okText, (dialog, which) -> {
                    if (okCallback != null) okCallback.invoke();
                })
                .setNegativeButton(cancelText, null)
                .create();
    }
}
