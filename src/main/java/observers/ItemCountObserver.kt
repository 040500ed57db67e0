package observers

import androidx.lifecycle.Observer
import app.media.AudioFileUri
import com.pellania.audioextractor.fragments.MyAudiosFragment

/**
 * Shows the list the view model loaded and closes the wait dialog. kind is the fragment's list kind
 * (4, my audios).
 */
class ItemCountObserver(private val fragment: MyAudiosFragment, val kind: Int) : Observer<List<AudioFileUri>> {
    override fun onChanged(value: List<AudioFileUri>) {
        fragment.adapter.submitList(value)
        fragment.mainActivity.hidePleaseWait(false)
    }
}
