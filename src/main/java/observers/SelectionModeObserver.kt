package observers

import androidx.lifecycle.Observer
import com.pellania.audioextractor.fragments.MyAudiosFragment

/**
 * Shows or hides the rows' checkboxes; leaving selection mode unchecks every row.
 */
class SelectionModeObserver(private val fragment: MyAudiosFragment) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        val adapter = fragment.adapter
        adapter.selectionMode = value
        if (!value) {
            adapter.setAllChecked(false)
        } else {
            adapter.notifyItemRangeChanged(0, adapter.itemCount)
            fragment.updateMenu()
        }
    }
}
