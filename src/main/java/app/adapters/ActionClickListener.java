/*
 * Forwards a tap on an action row to the adapter's listener with the ToolbarAction at the holder's
 * current layout position, and does nothing when that position is outside the list or no listener
 * is set.
 */
package app.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.functions.ItemCallback;

public final class ActionClickListener implements View.OnClickListener {

    public final ActionOptionsAdapter adapter;

    public final ActionOptionsAdapter.ActionViewHolder holder;

    public ActionClickListener(ActionOptionsAdapter adapter, ActionOptionsAdapter.ActionViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        ActionOptionsAdapter adapter = this.adapter;
        RecyclerView.ViewHolder holder = this.holder;
        // The position is read at click time, not bind time, so it follows later list updates. It
        // can be -1 (RecyclerView.NO_POSITION) while the holder is not laid out, and with three
        // items a position of 3 is also rejected below.
        int layoutPosition = holder.getLayoutPosition();
        Number pos = Integer.valueOf(layoutPosition);
        // Ignore clicks on positions that are not in the current list
        if (layoutPosition < 0 || layoutPosition >= adapter.getCurrentList().size()) {
            pos = null;
        }
        if (pos != null) {
            int position = pos.intValue();
            ItemCallback listener = adapter.listener;
            if (listener != null) {
                listener.onItem(adapter.getCurrentList().get(position));
            }
        }
    }
}
