/*
 * Drives MainActivity's video-choosing screen under Robolectric. It covers listing and searching
 * videos, asking for read access, opening a tapped or system-picked video, the more-button menu
 * and the exit prompt. It also covers the player and export dialogs reached from the loaded-video
 * screen. setUp leaves the list showing three rows, and most tests call idle first so pending
 * main-looper work, such as binding rows, has run before views are read. Helpers from
 * VideoTestSupport find fragments, poll with waitUntil and check whether a dialog is showing.
 */
package com.pellania.audioextractor.fragments

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.dialog.ExitDialogFragment
import app.dialog.ExportDialog
import app.media.ToolbarAction
import app.dialog.VideoPlayerDialog
import com.pellania.audioextractor.MainActivity
import com.pellania.audioextractor.R
import com.pellania.audioextractor.fragments.VideoTestSupport.find
import com.pellania.audioextractor.fragments.VideoTestSupport.idle
import com.pellania.audioextractor.fragments.VideoTestSupport.isShowing
import com.pellania.audioextractor.fragments.VideoTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChooseVideoFragmentTest {
    /**
     * Set in setUp and used by every test except the one that builds its own activity without read
     * access.
     */
    private lateinit var activity: MainActivity
    private lateinit var fragment: ChooseVideoFragment

    @Before
    fun setUp() {
        activity = VideoTestSupport.setUp("beach day", "beach night", "mountain")
        // The fragment is found by polling, since the start destination can be added after setup
        // returns; the !! on the next line relies on this wait.
        waitUntil("the choose-video screen") { activity.find<ChooseVideoFragment>() != null }
        fragment = activity.find<ChooseVideoFragment>()!!
        waitUntil("three rows") { fragment.adapter.itemCount == 3 }
    }

    /**
     * Reads each row's title from its bound view holder, so every row must be laid out; with three
     * rows after idle, the !! on findViewHolderForAdapterPosition holds.
     */
    private fun titles() = (0 until fragment.adapter.itemCount).map {
        fragment.binding!!.recyclerView.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.video_title)!!.text.toString()
    }

    private fun loadedFragment(): VideoLoadedFragment {
        // Waits for binding as well as the fragment, because the fragment can be found before its
        // view exists and callers read binding at once.
        waitUntil("the video-loaded screen") { activity.find<VideoLoadedFragment>()?.binding != null }
        return activity.find<VideoLoadedFragment>()!!
    }

    @Test
    fun listsTheVideosAndSearchNarrowsThem() {
        idle()
        // The expected order is the reverse of the names passed to setUp in setUp.
        assertEquals(listOf("mountain", "beach night", "beach day"), titles())
        // After the first load, the internal volume's videos are listed too.
        VideoTestSupport.insertVideo("beach cove", table = MediaStore.Video.Media.INTERNAL_CONTENT_URI)
        // The trailing space still matches. The rows become beach night, beach day and the
        // internal beach cove, with mountain dropped, so the count stays at three.
        fragment.onQueryChanged("beach ")
        waitUntil("the internal row") { fragment.adapter.differ.currentList.any { it.name == "beach cove" } }
        assertEquals(3, fragment.adapter.itemCount)
        // A query matching nothing leaves no rows and must show the empty message.
        fragment.onQueryChanged("desert")
        waitUntil("no rows") { fragment.adapter.itemCount == 0 }
        assertEquals(View.VISIBLE, fragment.binding!!.noAudiosMessage.visibility)
    }

    @Test
    fun withoutReadAccessItAsksAndListsOnceGranted() {
        // A second activity built with grant = false; the class fields are not used in this test.
        val activity = VideoTestSupport.setUp("river", grant = false)
        waitUntil("the choose-video screen") { activity.find<ChooseVideoFragment>()?.binding != null }
        val fragment = activity.find<ChooseVideoFragment>()!!
        // Without the permission, the folder prompt is shown in place of the list.
        assertEquals(View.VISIBLE, fragment.binding!!.audiosFolder.visibility)
        // Asking from the drawer keeps the screen, and its hidden menu comes back with the list.
        fragment.handleMenuItem(activity.navView.menu.findItem(R.id.nav_my_audios))
        assertFalse(fragment.findMenuItem(R.id.action_search).isVisible)
        fragment.binding!!.audiosFolder.performClick()
        // Clicking the prompt must have made one request, asking for READ_EXTERNAL_STORAGE alone.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // The shadow grant comes before the result callback, so any permission check made while
        // handling the result sees access granted.
        shadowOf(VideoTestSupport.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil("the row") { fragment.adapter.itemCount == 1 }
        assertEquals(View.GONE, fragment.binding!!.audiosFolder.visibility)
        assertTrue(fragment.findMenuItem(R.id.action_search).isVisible)
    }

    @Test
    fun tappingARowShowsTheLoadedVideo() {
        idle()
        // Position 1 is beach night, the middle row; the loaded screen shows the name with its
        // .mp4 extension.
        fragment.binding!!.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("beach night.mp4", loadedFragment().binding!!.loadedVideoName.text.toString())
    }

    @Test
    fun theMoreButtonOffersPlayingTheVideoElsewhere() {
        idle()
        // Position 2 is the last row, beach day, the first name given to setUp; its media id is
        // expected to be 1 in the started uri.
        fragment.binding!!.recyclerView.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.video_show_more)!!.performClick()
        assertEquals(View.VISIBLE, activity.contextualMenuBg.visibility)
        // Calls the context menu listener directly with the play action instead of clicking a menu
        // row.
        activity.contextMenuListener!!.invoke(ToolbarAction(R.id.audio_menu_play, 0, 0))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertTrue(started.data.toString().endsWith("/video/media/1"))
    }

    @Test
    fun backAsksBeforeLeavingTheApp() {
        // Back on the start screen must show ExitDialogFragment instead of leaving; its positive
        // button must then finish the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil("the exit prompt") { activity.find<ExitDialogFragment>()?.isShowing() == true }
        (activity.find<ExitDialogFragment>()!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aVideoFromTheSystemPickerShowsTheLoadedVideo() {
        val uri = VideoTestSupport.insertVideo("picked")
        // The floating button must launch the system document picker; the result handed back
        // carries the inserted video's uri as its data.
        fragment.binding!!.fabOpenSaf.performClick()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertEquals("picked.mp4", loadedFragment().binding!!.loadedVideoName.text.toString())
    }

    @Test
    fun thePlayerDialogOpensPlaysAndCloses() {
        idle()
        // Row 0 is mountain; the player shows the title without its extension.
        fragment.binding!!.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        loadedFragment().binding!!.videoThumbnailFg.performClick()
        waitUntil("the player") { activity.find<VideoPlayerDialog>()?.isShowing() == true }
        val player = activity.find<VideoPlayerDialog>()!!
        assertEquals("mountain", player.binding!!.title.text.toString())
        assertTrue(player.binding!!.videoView.isPlaying)
        player.binding!!.playPause.performClick()
        assertFalse(player.binding!!.videoView.isPlaying)
        player.dismiss()
        // Idling lets the dismiss transaction complete, so isAdded turns false.
        idle()
        assertFalse(player.isAdded)
    }

    @Test
    fun aPlaybackErrorClosesThePlayerAndReportsIt() {
        idle()
        fragment.binding!!.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        loadedFragment().binding!!.videoThumbnailFg.performClick()
        waitUntil("the player") { activity.find<VideoPlayerDialog>()?.isShowing() == true }
        val player = activity.find<VideoPlayerDialog>()!!
        var failed = false
        // onFailed is replaced to observe the report. An error raised through the video view's
        // shadow listener must both call it and remove the dialog.
        player.onFailed = { failed = true }
        shadowOf(player.binding!!.videoView).onErrorListener.onError(null, 1, 0)
        idle()
        assertTrue(failed)
        assertFalse(player.isAdded)
    }

    @Test
    fun thePlayerWithoutAVideoClosesItself() {
        // Shown with no video to play, the dialog must remove itself once the looper runs.
        VideoPlayerDialog().show(activity.supportFragmentManager, "player")
        idle()
        assertTrue(activity.find<VideoPlayerDialog>() == null)
    }

    @Test
    fun theExportDialogRefusesAnEmptyName() {
        idle()
        fragment.binding!!.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        loadedFragment().binding!!.butExtractAudio.performClick()
        waitUntil("the export dialog") { activity.find<ExportDialog>()?.isShowing() == true }
        val export = activity.find<ExportDialog>()!!
        // The name field starts as the video's title. Cleared, the create button must leave the
        // dialog open with the empty_name error on the field.
        assertEquals("mountain", export.binding!!.inputName.text.toString())
        export.binding!!.inputName.setText("")
        export.binding!!.createButton.performClick()
        idle()
        assertTrue(export.isShowing())
        assertEquals(activity.getString(R.string.empty_name), export.binding!!.inputName.error.toString())
    }
}
