package handlers

import app.functions.ItemCallback
import app.media.PlaySongAction
import com.pellania.audioextractor.fragments.MyAudiosFragment

/**
 * A tapped row, outside selection mode, plays its audio.
 */
class ItemClickHandler(private val fragment: MyAudiosFragment) : ItemCallback<Int, Unit> {
    override fun invoke(position: Int) {
        PlaySongAction(fragment.mainActivity, fragment.adapter.currentList[position]).invoke()
    }
}
