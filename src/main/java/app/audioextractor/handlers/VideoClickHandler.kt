/*
 * Handles a click on a video position: it closes the soft keyboard if the activity reports it
 * open, flags the next query change to be ignored, collapses search and loads the chosen video
 * into the fragment.
 */
package app.audioextractor.handlers

import android.content.Context
import android.view.inputmethod.InputMethodManager
import com.pellania.audioextractor.fragments.ChooseVideoFragment

class VideoClickHandler(private val fragment: ChooseVideoFragment) : (Int) -> Unit {
    override fun invoke(position: Int) {
        if (fragment.mainActivity.isKeyboardOpen) {
            val imm = fragment.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
            fragment.mainActivity.isKeyboardOpen = false
        }
        fragment.mainActivity.ignoreQueryChange = true
        fragment.mainActivity.collapseSearch(fragment.optionsMenu)
        // The video list must be non-null and must contain position, or this throws.
        val video = fragment.viewModel.getVideos().value!![position]
        fragment.setLoadedVideo(video)
    }
}
