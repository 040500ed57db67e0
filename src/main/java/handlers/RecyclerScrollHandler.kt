package handlers

import androidx.recyclerview.widget.RecyclerView
import com.pellania.audioextractor.fragments.MyAudiosFragment

/**
 * While the list scrolls, list actions wait: they stop the scroll and post themselves again.
 */
class RecyclerScrollHandler(private val fragment: MyAudiosFragment) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        fragment.pendingRefresh = newState != RecyclerView.SCROLL_STATE_IDLE
    }
}
