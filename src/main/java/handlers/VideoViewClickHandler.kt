/*
 * Runs the menu steps in a fixed order: record the position, close search, set up the menu and set
 * its items. It then computes the place from the action count, shows the menu, and only then
 * attaches the listener.
 */
package handlers

import android.view.View
import app.audioextractor.handlers.VideoMenuHandler
import app.media.ToolbarAction
import com.pellania.audioextractor.R
import com.pellania.audioextractor.fragments.ChooseVideoFragment

/**
 * The row's more button: remembers the row and opens the contextual menu (play, extract, share)
 * next to the button; VideoMenuHandler acts on the choice.
 */
class VideoViewClickHandler(private val fragment: ChooseVideoFragment) : (View, Int) -> Unit {
    override fun invoke(view: View, position: Int) {
        // Stored first, so it is already set when a menu choice arrives.
        fragment.lastSelectedPosition = position
        val activity = fragment.mainActivity
        activity.closeSearchIfOpen()
        activity.setupContextualMenu()
        val actions = arrayListOf(
            ToolbarAction(R.id.audio_menu_play, R.drawable.ic_play_24dp, R.string.video_menu_play),
            ToolbarAction(R.id.audio_menu_extract, R.drawable.ic_video_extract_24dp, R.string.video_menu_extract),
            ToolbarAction(R.id.video_menu_share, R.drawable.ic_video_share_24dp, R.string.video_menu_share)
        )
        activity.setContextualMenuItems(actions)
        // Passes the action count, three here, with the list layout and the row's view; binding!!
        // throws when the binding is null.
        val location = activity.computeMenuPosition(fragment.binding!!.mainLayout, view, actions.size)
        activity.showContextualMenu(location.first, location.second, location.third)
        activity.contextMenuListener = VideoMenuHandler(fragment)
    }
}
