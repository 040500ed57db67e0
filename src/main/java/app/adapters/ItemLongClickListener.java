/*
 * Sends a long press on a video row to the ChooseVideoAdapter's onItemLongClick callback, but only
 * when the view maps to a valid position.
 */
package app.adapters;

import android.view.View;

import app.functions.ItemCallback;

public final class ItemLongClickListener implements View.OnLongClickListener {

    public final ChooseVideoAdapter owner;

    public ItemLongClickListener(ChooseVideoAdapter adapter) {
        owner = adapter;
    }

    @Override
    public final boolean onLongClick(View v) {
        ChooseVideoAdapter adapter = this.owner;
        int pos = adapter.positionOf(v);
        if (adapter.isValidPosition(pos)) {
            ItemCallback onItemLongClick = adapter.onItemLongClick;
            if (onItemLongClick != null) {
                onItemLongClick.onItem(pos);
            }
        }
        // Always consumes the long press, even when the position was invalid or no callback is
        // set.
        return true;
    }
}
