/*
 * Drives the real MainActivity under Robolectric to check the help screen's privacy-policy link,
 * the swipe-lock dialog, and the confirmation and alert dialogs. Each test gets its activity from
 * start(), which pumps the main looper until the please-wait overlay is gone. Tests then open
 * screens through the navigation menu or ViewUtilsKt and find the dialog fragments again by their
 * tags. Setup registers a media content provider and grants storage read permission, so the
 * activity's startup can query media.
 */
package app.dialog

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import app.media.AppViewModel
import app.media.ViewUtilsKt
import com.android.providers.media.MediaProvider
import com.pellania.audioextractor.MainActivity
import com.pellania.audioextractor.R
import com.pellania.audioextractor.fragments.VideoTestSupport.toEditor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class HelpSwipeAndDialogsTest {

    @Before
    fun setUp() {
        // Registers MediaProvider under the "media" authority, so content queries made at startup
        // resolve under Robolectric.
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits up to ten seconds of wall time for the please-wait overlay to hide, idling the
        // looper every 10 ms so that background results can land. A last idle runs anything the
        // final pass posted.
        val end = System.currentTimeMillis() + 10_000
        while (activity.isPleaseWaitVisible() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        idle()
        return activity
    }

    @Test
    @Config(qualifiers = "fr")
    fun policyTapOpensThePolicyInTheDeviceLanguage() {
        val activity = start()
        activity.navView.menu.performIdentifierAction(R.id.nav_help, 0)
        idle()
        val policy = activity.findViewById<TextView>(R.id.privacy_policy)!!
        // The whole label is underlined.
        val spans = (policy.text as android.text.Spanned).getSpans(0, policy.text.length, android.text.style.UnderlineSpan::class.java)
        assertEquals(1, spans.size)
        policy.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        // The tap launches a view intent, and its hl query parameter carries the language set by
        // the fr qualifier.
        assertEquals("fr", started.data!!.getQueryParameter("hl"))
    }

    /**
     * Opens the swipe setting from the menu, taps one option in the dialog tagged SwipeDialog and
     * idles so the choice is applied. It returns the dialog so a test can read which option it
     * showed as selected.
     */
    private fun chooseSwipeOption(activity: MainActivity, optionId: Int): TwoOptionsDialog {
        activity.navView.menu.performIdentifierAction(R.id.nav_swipe_right, 0)
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("SwipeDialog") as TwoOptionsDialog
        dialog.requireView().findViewById<View>(optionId)!!.performClick()
        idle()
        return dialog
    }

    /** The editor, where the swipe setting is offered. */
    private fun editor(): MainActivity = start().also { it.toEditor() }

    @Test
    fun swipeDialogLocksAndUnlocksTheDrawer() {
        var activity = editor()
        chooseSwipeOption(activity, R.id.lock_swipe)
        // Read with a default of false, this passes only when true was stored under the key.
        assertTrue(ViewUtilsKt.getBooleanPref(activity, "stk_lsw", false))
        assertTrue(AppViewModel.swipeLocked)
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawer.getDrawerLockMode(androidx.core.view.GravityCompat.START))
        // A new start (its statics fresh) keeps the saved lock on the editor.
        AppViewModel.swipeLocked = false
        AppViewModel.initialized = false
        activity = editor()
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawer.getDrawerLockMode(androidx.core.view.GravityCompat.START))

        // The current choice is highlighted the next time; unlocking clears the preference.
        val dialog = chooseSwipeOption(activity, R.id.unlock_swipe)
        // selectedId is read after the unlock tap yet names lock_swipe, the choice that was
        // current when the dialog opened.
        assertEquals(R.id.lock_swipe, dialog.selectedId)
        assertFalse(ViewUtilsKt.getBooleanPref(activity, "stk_lsw", true))
        assertFalse(AppViewModel.swipeLocked)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawer.getDrawerLockMode(androidx.core.view.GravityCompat.START))
    }

    @Test
    fun confirmationRunsItsActionOnYesOnly() {
        val activity = start()
        var runs = 0
        // The lambda counts its runs, so the test can tell whether cancel or OK invokes the
        // action.
        ViewUtilsKt.showConfirmation(activity, "Delete?") { runs++ }
        idle()
        var dialog = activity.supportFragmentManager.findFragmentByTag("ConfirmationDialog") as MyAlertDialog
        // Without a title only the message shows.
        assertEquals(View.GONE, dialog.binding.title.visibility)
        assertEquals("Delete?", dialog.binding.message.text.toString())
        dialog.binding.cancelButton.performClick()
        idle()
        assertEquals(0, runs)
        // Cancel dismisses the dialog fragment as well as skipping the action.
        assertFalse(dialog.isAdded)

        ViewUtilsKt.showConfirmation(activity, "Delete?") { runs++ }
        idle()
        dialog = activity.supportFragmentManager.findFragmentByTag("ConfirmationDialog") as MyAlertDialog
        dialog.binding.okButton.performClick()
        idle()
        assertEquals(1, runs)
    }

    @Test
    fun alertWithoutCancelTextHidesItsCancelButton() {
        val activity = start()
        ViewUtilsKt.showAlert(activity, "Sorry", "It failed", true, null)
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("FinalAlertDialog") as MyAlertDialog
        // A title was passed, so the title view shows, unlike the confirmation above; the OK
        // button carries the R.string.ok label.
        assertEquals(View.VISIBLE, dialog.binding.title.visibility)
        assertEquals(View.GONE, dialog.binding.cancelButton.visibility)
        assertEquals(activity.getString(R.string.ok), dialog.binding.okButton.text.toString())
    }
}
