/*
 * Exercises the My audios screen with three audios: two published through the media store and one
 * file written into the app's my_audios folder. It covers badges, search, playback in a player
 * dialog, sharing, renaming, deleting, details and multi-selection. setUp creates the files before
 * building MainActivity, then navigates through the drawer and waits for three rows. Rows are
 * found by their shown titles, their menus are opened through pick, and dialogs are then looked up
 * by tag through dialog. Changes are checked in the adapter's list and on disk or in the provider.
 */
package com.pellania.audioextractor.fragments

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.dialog.CustomPlayerDialog
import app.dialog.DetailsDialog
import app.dialog.MyAlertDialog
import app.dialog.RenameAudioDialog
import app.media.AudioUtils
import com.android.providers.media.MediaProvider
import com.pellania.audioextractor.MainActivity
import com.pellania.audioextractor.R
import com.pellania.audioextractor.fragments.VideoTestSupport.find
import com.pellania.audioextractor.fragments.VideoTestSupport.idle
import com.pellania.audioextractor.fragments.VideoTestSupport.isShowing
import com.pellania.audioextractor.fragments.VideoTestSupport.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** My audios with two audios the app published in the media provider and one file in my_audios. */
@RunWith(RobolectricTestRunner::class)
class MyAudiosFragmentTest {
    /**
     * A getter, so each use reads the current application from Robolectric.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var fragment: MyAudiosFragment
    /**
     * The my_audios file, kept to check its path, size, rename and deletion.
     */
    private lateinit var draft: File

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        publish("Morning", "mp3", "audio/mpeg")
        publish("Evening", "m4a", "audio/m4a")
        // 2048 zero bytes; the details test checks this size.
        draft = File(AudioUtils.getMyAudiosDir(app), "Draft.m4a").apply { writeBytes(ByteArray(2048)) }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits out the please-wait overlay before using the drawer, and again after navigating so
        // the list has finished loading.
        waitUntil("the main screen") { !activity.isPleaseWaitVisible() }
        activity.navView.menu.performIdentifierAction(R.id.nav_my_audios, 0)
        idle()
        fragment = activity.find<MyAudiosFragment>()!!
        waitUntil("three rows") { rows().size == 3 && !activity.isPleaseWaitVisible() }
    }

    /** Publishes an audio the way a finished render does: a media store row whose file is written through the provider. */
    private fun publish(name: String, ext: String, mime: String) {
        // 4096 bytes counting 0 to 255 and wrapping around, since toByte keeps only the low 8
        // bits.
        val file = File(app.cacheDir, "$name.$ext").apply { writeBytes(ByteArray(4096) { it.toByte() }) }
        // runBlocking calls the suspending publish, and the !! makes a null result fail setup.
        runBlocking {
            AudioUtils.publishAudioFileInMediaStoreIfPossible(app, file, Environment.DIRECTORY_MUSIC + "/Audio Extractor/", null, name, mime)
        }!!
    }

    /**
     * Titles come from the adapter's submitted list, so they include rows that are not laid out.
     */
    private fun titles() = fragment.adapter.currentList.map { it.title }

    private fun mediaUri(title: String) = fragment.adapter.currentList.first { it.title == title }.getMediaStoreUri()

    /**
     * Only the views the RecyclerView currently has laid out; row needs the wanted row among them.
     */
    private fun rows(): List<View> = fragment.binding!!.recyclerView.children.toList()

    private fun row(title: String) = rows().first { it.findViewById<TextView>(R.id.audio_title)!!.text == title }

    /** Opens the row's contextual menu with its more button and picks the entry with that label. */
    private fun pick(title: String, label: Int) {
        row(title).findViewById<View>(R.id.show_more)!!.performClick()
        val menu = activity.findViewById<RecyclerView>(R.id.contextual_menu_list)!!
        // The menu fills in asynchronously, so pick waits for all four entries before matching the
        // label text.
        waitUntil("the contextual menu") { menu.childCount == 4 }
        menu.children.first { it.findViewById<TextView>(R.id.text)!!.text == activity.getString(label) }.performClick()
        idle()
    }

    private fun menuItem(id: Int) = fragment.optionsMenu!!.findItem(id)!!

    /**
     * Reified, so the cast is checked against the requested dialog type.
     */
    private inline fun <reified T> dialog(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as T

    private fun confirm() {
        dialog<MyAlertDialog>("ConfirmationDialog").binding.okButton.performClick()
        idle()
    }

    private fun renameDialog(title: String): RenameAudioDialog {
        pick(title, R.string.audios_rename)
        return dialog<RenameAudioDialog>("AudioName")
    }

    @Test
    fun listShowsEachAudioWithItsBadgeAndSearchNarrowsIt() {
        assertEquals(setOf("Morning", "Evening", "Draft"), titles().toSet())
        // Each row's badge is its file extension; Draft, the my_audios file, shows m4a as well.
        assertEquals("mp3", row("Morning").findViewById<TextView>(R.id.row_extension)!!.text)
        assertEquals("m4a", row("Evening").findViewById<TextView>(R.id.row_extension)!!.text)
        assertEquals("m4a", row("Draft").findViewById<TextView>(R.id.row_extension)!!.text)
        // Spaces and lower case still match Evening, so the query is compared trimmed and
        // regardless of case.
        fragment.onQueryChanged(" even ")
        waitUntil("the filtered list") { titles() == listOf("Evening") }
    }

    @Test
    fun tapPlaysTheAudioInThePlayerDialog() {
        val uri = mediaUri("Morning")
        // The player gets a 4000 ms media info for the media uri, while the file's metadata says
        // 59600 ms. The slider max and total label must follow the 59600 value.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(4000, 0))
        val path = fragment.adapter.currentList.first { it.title == "Morning" }.filePath
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(File(path))),
            android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "59600")
        row("Morning").performClick()
        idle()
        val player = dialog<CustomPlayerDialog>("AudioPlayer")
        assertTrue(player.isShowing())
        assertEquals("Morning", player.binding.titleView.text)
        // 59.6 s rounds up to the next minute.
        assertEquals("1:0", player.binding.totalTimeView.text)
        assertEquals(59600, player.binding.slider.max)
        // Labels show minutes and unpadded seconds, so 65 s reads 1:5. 119.6 s reads 2:0, like the
        // 59.6 s total that reads 1:0.
        player.updateTimeLabel(5f)
        player.updateTimeLabel(65f)
        assertEquals("1:5", player.binding.currentTimeView.text)
        player.updateTimeLabel(119.6f)
        assertEquals("2:0", player.binding.currentTimeView.text)
        assertTrue(player.player!!.isPlaying)
        player.binding.playPauseButton.performClick()
        assertFalse(player.player!!.isPlaying)
    }

    private fun sharedUri(title: String): Uri {
        pick(title, R.string.audios_share)
        // Share starts a chooser, with the SEND intent carried inside it as EXTRA_INTENT and the
        // audio uri as its EXTRA_STREAM.
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return send.getParcelableExtra(Intent.EXTRA_STREAM)!!
    }

    @Test
    fun shareSendsTheAudioUri() {
        // A published audio is shared by its media store uri.
        assertEquals(mediaUri("Evening"), sharedUri("Evening"))
        // A file of my_audios goes out through the app's FileProvider.
        assertEquals("com.pellania.audioextractor.provider", sharedUri("Draft").authority)
    }

    @Test
    fun renameChangesTheMediaRowAndTheFile() {
        val rename = renameDialog("Morning")
        assertEquals("Morning", rename.binding.inputName.text.toString())
        rename.binding.inputName.setText("Sunrise")
        rename.binding.renameButton.performClick()
        // Renaming a published audio changes its title and moves its file to the new name, keeping
        // the mp3 extension.
        waitUntil("the renamed row") { titles().toSet() == setOf("Sunrise", "Evening", "Draft") }
        val renamed = fragment.adapter.currentList.first { it.title == "Sunrise" }
        assertTrue(renamed.filePath.endsWith("/Sunrise.mp3") && File(renamed.filePath).exists())
        // A name another file of that folder has changes nothing.
        val taken = File(File(renamed.filePath).parentFile, "Dusk.mp3").apply { writeText("dusk") }
        // Renaming onto the existing Dusk.mp3 must toast operation_failed, leave Dusk.mp3's
        // content alone and keep Sunrise.mp3.
        renameDialog("Sunrise").apply { binding.inputName.setText("Dusk"); binding.renameButton.performClick() }
        waitUntil("the failure message") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.operation_failed) }
        assertEquals("dusk", taken.readText())
        assertTrue(File(renamed.filePath).exists())
        // A file of my_audios is renamed on disk, keeping its extension.
        renameDialog("Draft").apply { binding.inputName.setText("Notes.mp3"); binding.renameButton.performClick() }
        waitUntil("the renamed file") { titles().toSet() == setOf("Sunrise", "Evening", "Notes") }
        // Typing Notes.mp3 gives the title Notes but the file Notes.m4a, so a typed extension does
        // not replace the file's own.
        assertTrue(File(draft.parentFile, "Notes.m4a").exists())
        assertFalse(draft.exists())
    }

    @Test
    fun emptyRenameIsRefused() {
        val rename = renameDialog("Evening")
        // An empty name must set the empty_name error on the field, keep the dialog open and leave
        // every row as it was.
        rename.binding.inputName.setText("")
        rename.binding.renameButton.performClick()
        idle()
        assertEquals(activity.getString(R.string.empty_name), rename.binding.inputName.error)
        assertTrue(rename.isShowing())
        assertEquals(setOf("Morning", "Evening", "Draft"), titles().toSet())
    }

    @Test
    fun deleteAfterConfirmationRemovesTheRowAndItsFile() {
        val path = fragment.adapter.currentList.first { it.title == "Evening" }.filePath
        pick("Evening", R.string.audios_delete)
        // Picking delete only asks; the row stays until confirm.
        assertEquals(3, titles().size)
        confirm()
        waitUntil("two rows") { titles().toSet() == setOf("Morning", "Draft") }
        assertFalse(File(path).exists())
        // Of the two published audio rows, only Morning's must remain in the provider.
        app.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { assertEquals(1, it.count) }
    }

    @Test
    fun detailsShowTheMediaRowAndTheFile() {
        val morning = fragment.adapter.currentList.first { it.title == "Morning" }
        pick("Morning", R.string.audios_details)
        dialog<DetailsDialog>("AudioDetails").binding.apply {
            assertEquals("Morning", detailTitle.text)
            assertEquals(morning.filePath, detailPath.text)
            assertEquals("audio/mpeg", detailsMime.text)
            assertEquals(activity.formatFileSize(4096), detailsSize.text)
            assertEquals(View.GONE, artistContainer.visibility)
            // Date added must look like two digits, slash, two digits, slash, four digits, then a
            // space and more text.
            assertTrue(detailDateAdded.text.matches(Regex("\\d\\d/\\d\\d/\\d{4} .*")))
        }
        // The first dialog is dismissed and idled away, so the next lookup by the same tag finds
        // Draft's dialog.
        dialog<DetailsDialog>("AudioDetails").dismiss()
        idle()
        pick("Draft", R.string.audios_details)
        dialog<DetailsDialog>("AudioDetails").binding.apply {
            assertEquals("Draft", detailTitle.text)
            assertEquals(draft.path, detailPath.text)
            // A my_audios file shows its own path and its 2048-byte size.
            assertEquals(activity.formatFileSize(2048), detailsSize.text)
        }
    }

    @Test
    fun selectionModeDeletesTheSelectedRowsAtOnce() {
        // A long click enters selection mode.
        row("Morning").performLongClick()
        idle()
        assertTrue(fragment.viewModel.selectionMode.value!!)
        // Back leaves selection mode before leaving the screen.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertFalse(fragment.viewModel.selectionMode.value!!)
        assertNotNull(activity.find<MyAudiosFragment>())
        row("Morning").performLongClick()
        idle()
        // Select all counts three in the title. Deselect all then clears the selection, so the two
        // clicks after it must select only Morning and Draft.
        fragment.onOptionsItemSelected(menuItem(R.id.action_select_all))
        assertEquals(activity.getString(R.string.selected_wildcard, 3), activity.title)
        assertTrue(menuItem(R.id.action_deselect_all).isVisible)
        fragment.onOptionsItemSelected(menuItem(R.id.action_deselect_all))
        row("Morning").performClick()
        row("Draft").performClick()
        idle()
        assertTrue(row("Draft").findViewById<CheckBox>(R.id.left_checkbox)!!.isChecked)
        assertFalse(row("Evening").findViewById<CheckBox>(R.id.left_checkbox)!!.isChecked)
        assertEquals(activity.getString(R.string.selected_wildcard, 2), activity.title)
        // Trash asks first. After confirm, only Evening must remain and the Draft file must be
        // gone from disk.
        fragment.onOptionsItemSelected(menuItem(R.id.action_trash))
        idle()
        confirm()
        waitUntil("one row") { titles() == listOf("Evening") }
        assertFalse(draft.exists())
    }

    @Test
    fun deletingNothingTellsTheOperationFailed() {
        // The long click starts selection mode, then the Draft file is removed behind the app's
        // back. The confirmed trash then has nothing it can delete and must toast
        // operation_failed.
        row("Draft").performLongClick()
        idle()
        draft.delete()
        fragment.onOptionsItemSelected(menuItem(R.id.action_trash))
        idle()
        confirm()
        waitUntil("the failure toast") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.operation_failed) }
    }
}
