package handlers

import app.functions.ItemCallback
import com.pellania.audioextractor.fragments.MyAudiosFragment

/**
 * A long-pressed row is selected and selection mode starts; its observer redraws the rows.
 */
class LongPressSelectHandler(private val fragment: MyAudiosFragment) : ItemCallback<Int, Unit> {
    override fun invoke(position: Int) {
        fragment.adapter.currentList[position].selected = true
        fragment.viewModel.selectionMode.value = true
    }
}
