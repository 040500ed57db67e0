package handlers

import androidx.recyclerview.widget.RecyclerView
import com.pellania.audioextractor.fragments.ChooseVideoFragment

/**
 * While the video list scrolls, list actions wait: they stop the scroll and post themselves again.
 */
class RecyclerScrollListener(private val fragment: ChooseVideoFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        fragment.searching = newState != RecyclerView.SCROLL_STATE_IDLE
    }
}
