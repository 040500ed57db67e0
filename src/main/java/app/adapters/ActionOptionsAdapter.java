/*
 * Shows a list of ToolbarAction entries as icon-and-label rows in a RecyclerView. The list lives
 * in an AsyncListDiffer, which compares old and new lists with ActionDiffCallback and reports the
 * changes to this adapter. Item count and binding both read the differ's current list. Each row
 * holder gets its own ActionClickListener, which hands the tapped action to the public listener
 * field.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.RecyclerView;

import com.pellania.audioextractor.R;

import java.util.List;

import app.functions.ItemCallback;
import app.media.ToolbarAction;

import kotlin.Unit;

public final class ActionOptionsAdapter extends RecyclerView.Adapter {

    /**
     * Caches the three views of one inflated row so binding does not search the layout again. The
     * icon and label ids come from the com.applovin.sdk resource class, while the row id comes
     * from the app's own R.
     */
    public final class ActionViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;

        public final TextView label;

        public final LinearLayout row;

        public ActionViewHolder(View itemView) {
            super(itemView);
            View found = this.itemView.findViewById(com.applovin.sdk.R.id.image);
            icon = (ImageView) found;
            found = this.itemView.findViewById(com.applovin.sdk.R.id.text);
            label = (TextView) found;
            found = this.itemView.findViewById(R.id.row_item);
            row = (LinearLayout) found;
        }
    }

    /**
     * Passing this adapter lets the differ send insert, remove and change notifications straight
     * to it. New lists are given through differ.submitList rather than by editing
     * getCurrentList().
     */
    public final AsyncListDiffer<ToolbarAction> differ = new AsyncListDiffer<ToolbarAction>(this, new ActionDiffCallback());

    /**
     * Stays null until a caller sets it, and taps are dropped while it is null.
     */
    public ItemCallback<? super ToolbarAction, Unit> listener;

    public final List<ToolbarAction> getCurrentList() {
        return this.differ.getCurrentList();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ActionViewHolder holder = (ActionViewHolder) viewHolder;
        ToolbarAction action = this.getCurrentList().get(position);
        holder.icon.setImageResource(action.imageId);
        holder.label.setText(action.textId);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false leaves adding the row to the RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_action_option, parent, false);
        ActionViewHolder holder = new ActionViewHolder(view);
        // The listener is tied to the holder, not to a position, so one listener serves every
        // action the holder later shows.
        ActionClickListener clickListener = new ActionClickListener(this, holder);
        holder.row.setOnClickListener(clickListener);
        return holder;
    }

    @Override
    public final int getItemCount() {
        return this.getCurrentList().size();
    }
}
