/*
 * Calls the adapter's onAllSelected callback each time its AsyncListDiffer commits a new list.
 * Both the previous and current lists are ignored, so the callback learns only that the list
 * changed.
 */
package app.adapters;

import java.util.List;

import androidx.recyclerview.widget.AsyncListDiffer;

import app.functions.Callback;
import app.media.AudioFileUri;

public final class ListChangedCallback implements AsyncListDiffer.ListListener<AudioFileUri> {

    public final MyAudiosAdapter adapter;

    public ListChangedCallback(MyAudiosAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCurrentListChanged(List previousList, List currentList) {
        MyAudiosAdapter adapter = this.adapter;
        Callback onAllSelected = adapter.onAllSelected;
        if (onAllSelected != null) {
            onAllSelected.invoke();
        }
    }
}
