/*
 * Base fragment whose open hooks for intents, menu items, granted permissions, search queries and
 * refresh do nothing until a subclass overrides them, while it ties each fragment to its hosting
 * MainActivity. When its view is created it registers itself as the activity's current fragment.
 * On resume it sets the drawer lock mode according to whether that current fragment is a
 * MainFragment. Permission results reach onPermissionGranted only when the first result is a
 * grant.
 */
package app.audioextractor.handlers

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import app.media.AppViewModel
import com.pellania.audioextractor.MainActivity
import com.pellania.audioextractor.fragments.MainFragment

open class DrawerFragment : Fragment() {
    open fun handleIntent(intent: Intent) { }
    open fun handleMenuItem(item: MenuItem): Boolean {
        return false
    }
    open fun onPermissionGranted(code: Int) { }
    open fun onQueryChanged(newText: CharSequence) { }
    open fun onCloseSearch() { }
    open fun onRefresh() { }

    /**
     * Clears the please-wait overlay if it is showing, then hides the contextual menu when its
     * background is visible; index and what are not used here and are left for subclasses.
     */
    open fun updateContextualMenu(index: Int, what: Bundle?) {
        if (mainActivity.isPleaseWaitVisible())
            mainActivity.hidePleaseWait(true)
        val menuShown = mainActivity.contextualMenuBg.visibility == View.VISIBLE
        if (menuShown) {
            mainActivity.hideContextualMenu()
        }
    }

    /** Goes to a destination: the same step as updateContextualMenu, under the name the editor calls. */
    open fun navigateTo(destination: Int, args: Bundle? = null) = updateContextualMenu(destination, args)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity.currentFragment = this
    }

    /**
     * requireActivity throws when the fragment is detached, and the cast throws for any host other
     * than MainActivity, so every member that uses this needs an attached fragment hosted by
     * MainActivity.
     */
    val mainActivity: MainActivity get() {
        return requireActivity() as MainActivity
    }

    fun mainActivity(): MainActivity = mainActivity

    override fun onResume() {
        super.onResume()
        // Any fragment other than MainFragment gets the drawer locked closed, whatever the flag
        // says.
        if (mainActivity.currentFragment is MainFragment) {
            // The drawer stays as it is while the flag is set
            if (!AppViewModel.initialized)
                mainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
        } else
            mainActivity.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * This is final, so subclasses react through onPermissionGranted with the request code; only
     * grantResults[0] is checked, and an empty array produces no call.
     */
    final override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            onPermissionGranted(requestCode)
    }
}
