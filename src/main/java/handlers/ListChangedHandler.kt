package handlers

import app.functions.Callback
import com.pellania.audioextractor.fragments.MyAudiosFragment

/**
 * The adapter's list changed: the menu offers what the new list allows.
 */
class ListChangedHandler(private val fragment: MyAudiosFragment) : Callback {
    override fun invoke() = fragment.updateMenu()
}
