/*
 * Passes each clicked view to a one-argument Kotlin callback; the kind given at construction
 * selects a switch branch, but every branch makes the same call.
 */
package app.dialog;

import android.view.View;

import kotlin.jvm.functions.Function1;

/**
 * Click listener that passes the clicked view on to a callback.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Function1 callback;

    public ActionClickListener(Function1 callback, int kind1) {
        this.kind = kind1;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                this.callback.invoke(view);
                break;
            default:
                this.callback.invoke(view);
        }
    }
}
