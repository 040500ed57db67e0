/*
 * Given a row's view and position, makes that row's audio the view model's selected audio, then
 * fills the activity's contextual menu with four actions. The menu is shown at a position computed
 * from the list layout and the view, and AudioMenuHandler then receives the choice.
 */
package handlers

import android.view.View
import app.audioextractor.handlers.AudioMenuHandler
import app.functions.BiCallback
import app.media.ToolbarAction
import com.pellania.audioextractor.R
import com.pellania.audioextractor.fragments.MyAudiosFragment

/**
 * The more button of a row: its audio becomes the selected one and the contextual menu (share,
 * rename, delete, details) opens beside the button, handled by AudioMenuHandler.
 */
class ItemLongClickHandler(private val fragment: MyAudiosFragment) : BiCallback<View, Int> {
    override fun invoke(view: View, position: Int) {
        val activity = fragment.mainActivity
        // This is set before the menu opens, so the handler acts on this audio.
        fragment.viewModel.selectedAudio = fragment.adapter.currentList[position]
        activity.setupContextualMenu()
        val actions = arrayListOf(
            ToolbarAction(R.id.audio_menu_share, R.drawable.ic_audio_share, R.string.audios_share),
            ToolbarAction(R.id.audio_menu_rename, R.drawable.ic_audio_rename, R.string.audios_rename),
            ToolbarAction(R.id.audio_menu_delete, R.drawable.ic_audio_delete, R.string.audios_delete),
            ToolbarAction(R.id.audio_menu_details, R.drawable.ic_audio_details, R.string.audios_details)
        )
        activity.setContextualMenuItems(actions)
        // binding!! throws if the fragment's binding is already null; the three parts of the
        // result go straight to showContextualMenu.
        val location = activity.computeMenuPosition(fragment.binding!!.mainLayout, view, actions.size)
        activity.showContextualMenu(location.first, location.second, location.third)
        activity.contextMenuListener = AudioMenuHandler(fragment)
    }
}
