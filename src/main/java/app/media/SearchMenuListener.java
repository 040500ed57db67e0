/*
 * Handles a menu item click by expanding the item's action view, opening the search view and
 * giving it focus. Returning true marks the click as consumed, so the menu does no further
 * handling of it.
 */
package app.media;

import android.view.MenuItem;
import androidx.appcompat.widget.SearchView;

import kotlin.jvm.internal.Intrinsics;

public final class SearchMenuListener implements MenuItem.OnMenuItemClickListener {
    public final SearchView searchView;
    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        SearchView searchView = this.searchView;
        Intrinsics.checkNotNullParameter(menuItem, "menuItem");
        menuItem.expandActionView();
        searchView.onActionViewExpanded();
        searchView.requestFocus();
        return true;
    }

    public SearchMenuListener(SearchView searchView) {
        this.searchView = searchView;
    }
}
