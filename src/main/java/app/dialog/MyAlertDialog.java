/*
 * Shows a dialog with an optional title, an optional message and up to two buttons, all taken from
 * public fields set before the view is created. onCreateView inflates the layout and builds the
 * binding. onViewCreated copies the fields into the views and hides whatever is null or empty, and
 * onDestroyView drops the binding again. One ViewClickListener instance is shared by the shown
 * buttons, and onDismissed runs whenever the dialog is dismissed.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.pellania.audioextractor.R;

import databinding.MyAlertDialogBinding;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import app.media.ViewClickListener;
import app.media.ViewUtilsKt;
import app.ui.BaseDialogFragment;

public final class MyAlertDialog extends BaseDialogFragment {
    /**
     * A null or empty title, message, okText or cancelText hides the matching view or button in
     * onViewCreated.
     */
    public String title = null;

    public String message = null;

    public String okText = null;
    public String cancelText = null;
    /**
     * Valid only between onCreateView and onDestroyView; onViewCreated dereferences it without a
     * null check.
     */
    public MyAlertDialogBinding binding = null;
    public Function0<Unit> onConfirm = null;
    public Function0<Unit> onCancel = null;
    public Function0<Unit> onDismissed = null;

    public MyAlertDialog() {
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base dismissal logic; a null callback is skipped.
        if (onDismissed != null) {
            onDismissed.invoke();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Released so the destroyed view hierarchy is not kept reachable through this fragment.
        binding = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.diag_my_alert, container, false);
        // id records which lookup failed. It starts as the cancel id and is overwritten in each
        // else branch, so the exception names the first missing view in the order cancel, message,
        // ok, title.
        int id = R.id.cancel;
        Button cancel = (Button) ViewBindings.findChildViewById(rootView, R.id.cancel);
        if (cancel != null) {
            // The inflated root is itself the main layout, so it is cast rather than looked up.
            ConstraintLayout root = (ConstraintLayout) rootView;
            TextView message = (TextView) ViewBindings.findChildViewById(rootView, com.applovin.sdk.R.id.message);
            if (message != null) {
                Button ok = (Button) ViewBindings.findChildViewById(rootView, R.id.ok);
                if (ok != null) {
                    TextView title = (TextView) ViewBindings.findChildViewById(rootView, com.applovin.sdk.R.id.title);
                    if (title != null) {
                        binding = new MyAlertDialogBinding(cancel, root, message, ok, title);
                        Intrinsics.checkNotNullExpressionValue(root, "binding.mainLayout");
                        return root;
                    } else {
                        id = com.applovin.sdk.R.id.title;
                    }
                } else {
                    id = R.id.ok;
                }
            } else {
                id = com.applovin.sdk.R.id.message;
            }
        }
        // For example, a layout without the ok button gives a message ending in that button's full
        // resource name, of the form package:id/ok.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created once and attached only to the buttons that end up shown.
        ViewClickListener clickListener = new ViewClickListener(this, 1);

        binding.title.setText(title);
        TextView title = binding.title;
        Intrinsics.checkNotNullExpressionValue(title, "binding.title");
        // setShown gets false when the title is null or has length 0, so an empty string hides the
        // view just as null does.
        ViewUtilsKt.setShown(title, !(this.title == null || this.title.length() == 0));
        binding.message.setText(message);
        TextView message = binding.message;
        Intrinsics.checkNotNullExpressionValue(message, "binding.message");
        ViewUtilsKt.setShown(message, !(this.message == null || this.message.length() == 0));

        // An empty okText hides the button and never attaches the click listener, so a hidden ok
        // button has no click handler from this dialog.
        if (okText == null || okText.length() == 0) {
            Button ok = binding.okButton;
            Intrinsics.checkNotNullExpressionValue(ok, "binding.ok");
            ViewUtilsKt.hideView(ok);
        } else {
            binding.okButton.setText(okText);
            binding.okButton.setOnClickListener(clickListener);
        }

        if (cancelText == null || cancelText.length() == 0) {
            Button cancel = binding.cancelButton;
            Intrinsics.checkNotNullExpressionValue(cancel, "binding.cancel");
            ViewUtilsKt.hideView(cancel);
        } else {
            binding.cancelButton.setOnClickListener(clickListener);
            binding.cancelButton.setText(cancelText);
        }
    }
}
