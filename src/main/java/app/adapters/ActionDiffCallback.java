/*
 * Tells the list differ that two ToolbarAction entries are the same row when their ids match. It
 * also says that a matched row needs rebinding only when its enabled flag differs.
 */
package app.adapters;

import androidx.recyclerview.widget.DiffUtil;

import app.media.ToolbarAction;

public final class ActionDiffCallback extends DiffUtil.ItemCallback {

    @Override
    public final boolean areContentsTheSame(Object oldItem, Object newItem) {
        ToolbarAction oldAction = (ToolbarAction) oldItem;
        ToolbarAction newAction = (ToolbarAction) newItem;
        return oldAction.enabled == newAction.enabled;
    }

    @Override
    public final boolean areItemsTheSame(Object oldItem, Object newItem) {
        ToolbarAction oldAction = (ToolbarAction) oldItem;
        ToolbarAction newAction = (ToolbarAction) newItem;
        return oldAction.id == newAction.id;
    }
}
