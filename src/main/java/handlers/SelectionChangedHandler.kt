package handlers

import app.functions.Callback
import com.pellania.audioextractor.fragments.MyAudiosFragment

/**
 * Selection of a row changed: the menu and title show the new count.
 */
class SelectionChangedHandler(private val fragment: MyAudiosFragment) : Callback {
    override fun invoke() = fragment.updateMenu()
}
