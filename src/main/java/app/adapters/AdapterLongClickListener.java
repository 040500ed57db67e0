/*
 * Turns a long press on an audio row into a call to the adapter's onCheckChanged callback, passing
 * the row position.
 */
package app.adapters;

import android.view.View;

import app.functions.ItemCallback;

public final class AdapterLongClickListener implements View.OnLongClickListener {

    public final MyAudiosAdapter adapter;

    public AdapterLongClickListener(MyAudiosAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        MyAudiosAdapter adapter = this.adapter;

        Number pos = adapter.getPositionOrNull(adapter.findItemRoot(view));
        if (pos != null) {
            int position = pos.intValue();
            ItemCallback onCheckChanged = adapter.onCheckChanged;
            if (onCheckChanged != null) {
                onCheckChanged.onItem(position);
            }
        }
        // Returns true even when nothing was dispatched, so the long press is always consumed and
        // no normal click follows it.
        return true;
    }
}
