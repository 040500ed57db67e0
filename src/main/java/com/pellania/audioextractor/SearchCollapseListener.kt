/*
 * Allows the search action to expand, and on collapse clears the SearchView query without
 * submitting it before allowing the collapse.
 */
package com.pellania.audioextractor

import android.view.MenuItem
import androidx.appcompat.widget.SearchView

class SearchCollapseListener(private val searchView: SearchView) : MenuItem.OnActionExpandListener {
    override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean = true
    override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
        searchView.setQuery("", false)
        return true
    }
}
