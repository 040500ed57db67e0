/*
 * Shows a titled choice between two buttons whose ids, labels and top icons all come from the
 * options array set by the caller. onCreateView builds the binding. onViewCreated swaps each
 * button's id for the caller's option id, fills in the text and icon, and highlights the button
 * whose id equals selectedId. Both buttons are wired so that a click dismisses the dialog and
 * reports the clicked option id through onOptionSelected.
 */
package app.dialog;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.viewbinding.ViewBindings;

import com.pellania.audioextractor.R;

import databinding.TwoOptionsDialogBinding;
import app.ui.BaseDialogFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TwoOptionsDialog extends BaseDialogFragment {

    public TwoOptionsDialogBinding binding;

    /**
     * Indexes 0 to 2 are the first button's id, string resource and drawable resource, and 3 to 5
     * the same for the second. They must be filled before the view is created, because a drawable
     * lookup returning null fails the non-null check.
     */
    public int[] options = new int[6];

    /**
     * Compared against options[0] and options[3]; -1 marks no preselection unless an option id
     * equals it.
     */
    public int selectedId = -1;

    public Function1<? super Integer, Unit> onOptionSelected;

    public TwoOptionsDialog() {
        super();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.diag_two_options, container, false);

        // opt1Id starts as the first button's id and is reused for whichever later lookup fails.
        // The exception therefore names the first missing view in the order option 1, option 2,
        // title, title container.
        int opt1Id = R.id.option_1;
        Button option1 = (Button) ViewBindings.findChildViewById(root, R.id.option_1);
        if (option1 != null) {
            int opt2Id = R.id.option_2;
            Button option2 = (Button) ViewBindings.findChildViewById(root, R.id.option_2);
            if (option2 != null) {
                int titleId = com.applovin.sdk.R.id.title;
                TextView title = (TextView) ViewBindings.findChildViewById(root, com.applovin.sdk.R.id.title);
                if (title != null) {
                    int titleContId = R.id.title_cont;
                    LinearLayout titleCont = (LinearLayout) ViewBindings.findChildViewById(root, R.id.title_cont);
                    if (titleCont != null) {
                        binding = new TwoOptionsDialogBinding(
                                (LinearLayout) root, option1, option2, title, titleCont
                        );
                        Intrinsics.checkNotNullExpressionValue(root, "binding.root");
                        return root;
                    }
                    opt1Id = titleContId;
                } else {
                    opt1Id = titleId;
                }
            } else {
                opt1Id = opt2Id;
            }
        }

        String missingId = root.getResources().getResourceName(opt1Id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Function1<View, Unit> onClick = new Function1<>() {
            public Unit invoke(View view) {
                Intrinsics.checkNotNullParameter(view, "it");
                // Dismisses before notifying. view.getId() is the caller's option id, because the
                // buttons are given options[0] and options[3] as ids below.
                TwoOptionsDialog.this.dismiss();
                Function1<? super Integer, Unit> onOptionSelected = TwoOptionsDialog.this.onOptionSelected;
                if (onOptionSelected != null) {
                    onOptionSelected.invoke(view.getId());
                }
                return Unit.INSTANCE;
            }
        };

        binding.option1.setOnClickListener(new FunctionClickListener(onClick, 1));
        binding.option2.setOnClickListener(new ActionClickListener(onClick, 1));
        // This replaces the layout id, so from here on the button can only be found by the
        // caller's id.
        binding.option1.setId(options[0]);
        binding.option1.setText(options[1]);
        TextView option = binding.option1;
        Resources resources = getResources();
        // A null theme loads the drawable without theme attributes; it is placed in the top slot,
        // above the label.
        Drawable drawable = ResourcesCompat.getDrawable(resources, options[2], null);
        Intrinsics.checkNotNull(drawable);
        option.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        binding.option2.setId(options[3]);
        binding.option2.setText(options[4]);
        TextView option2 = binding.option2;
        Resources resources2 = getResources();
        Drawable drawable2 = ResourcesCompat.getDrawable(resources2, options[5], null);
        Intrinsics.checkNotNull(drawable2);
        option2.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
        // Example: with options[3] = 42 and selectedId = 42, only the second button gets the
        // selected background; if both option ids are equal, the first branch wins.
        if (selectedId == options[0]) {
            binding.option1.setBackgroundResource(R.drawable.selector_selected_opt);
        } else if (selectedId == options[3]) {
            binding.option2.setBackgroundResource(R.drawable.selector_selected_opt);
        }
    }
}
