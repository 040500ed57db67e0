/*
 * Drives MainActivity under Robolectric through startup, drawer navigation, back handling, shared
 * and new intents, URI resolution and saving and restoring a session. Before each test, setUp
 * registers the media provider and grants storage permissions; start builds the activity, runs its
 * lifecycle and drains the main looper. Background work is awaited with waitFor, which alternates
 * looper idles with short sleeps for up to ten seconds, while settle runs timed, drawn frames so
 * drawer animations finish. destination and shown read the NavHostFragment's current destination
 * and primary fragment. saveSessionWithClip writes the session file before the activity starts, so
 * startup finds it.
 */
package com.pellania.audioextractor

import android.Manifest
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.navigation.fragment.NavHostFragment
import app.media.SoundPath
import com.android.providers.media.MediaProvider
import app.dialog.MyAlertDialog
import com.pellania.audioextractor.fragments.ChooseVideoFragment
import com.pellania.audioextractor.fragments.HelpFragment
import com.pellania.audioextractor.fragments.VideoTestSupport.find
import com.pellania.audioextractor.fragments.VideoTestSupport.toEditor
import com.pellania.audioextractor.fragments.MyAudiosFragment
import com.pellania.audioextractor.fragments.VideoLoadedFragment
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
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        // Registers MediaProvider under the "media" authority so MediaStore queries made by the
        // activity resolve to it.
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        // Grants the permissions on the shadow application, so the activity's permission checks
        // pass without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun start(intent: Intent? = null): ActivityController<MainActivity> {
        // setup() moves the activity through create, start and resume and makes it visible.
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        controller.setup()
        // Drains main-looper tasks posted during setup before the test inspects the activity.
        idle()
        return controller
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs frames (time and drawing, which drives the drawer's slide) for about a second. */
    private fun MainActivity.settle() {
        val decor = window.decorView
        // The bitmap matches the decor size, so the decor must already be laid out with a non-zero
        // width and height, or createBitmap throws.
        val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.width, decor.height, android.graphics.Bitmap.Config.ARGB_8888))
        // 60 frames of 16 ms each advance the clock by about 960 ms.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16))
            decor.draw(canvas)
        }
    }

    /** Lets the main looper and the IO dispatcher run until the condition holds. */
    private fun waitFor(condition: () -> Boolean) {
        // The deadline is ten seconds. If the condition never holds, the loop just ends and the
        // caller's following assertion reports the failure.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            idle()
            // The sleep gives background threads time to finish before the next idle runs the
            // callbacks they posted.
            Thread.sleep(10)
        }
        // A last idle runs callbacks posted in the same step that made the condition true.
        idle()
    }

    private fun MainActivity.destination() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController.currentDestination?.id

    private fun MainActivity.shown() =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    /** A session that the editor held: the 4 s clip as its sound. */
    private fun saveSessionWithClip(): File {
        val app = RuntimeEnvironment.getApplication()
        val clip = File(app.filesDir, "clip.mp4")
        // Copies the clip from the test classpath into filesDir. The !! fails the test at once if
        // the resource is absent.
        javaClass.getResourceAsStream("/video/clip.mp4")!!.use { input -> clip.outputStream().use { input.copyTo(it) } }
        // Writes the session as key=value lines: format 0, volume 100 and the copied clip as the
        // source.
        File(app.filesDir, "session.txt").writeText("fmt=0\nvol=100\nsrc=${clip.path}\n")
        return clip
    }

    @Test
    fun startsOnTheVideoList() {
        val activity = start().get()
        // The list loads in the background under the please-wait overlay, so the test checks the
        // screen only once the overlay hides.
        waitFor { !activity.isPleaseWaitVisible() }
        assertEquals(R.id.destination_choose_video, activity.destination())
        assertTrue(activity.shown() is ChooseVideoFragment)
        assertTrue(activity.currentFragment is ChooseVideoFragment)
        assertEquals(activity.getString(R.string.app_name), activity.supportActionBar!!.title)
        // The toolbar is the action bar and the content sits below it.
        val toolbar = activity.findViewById<android.view.View>(R.id.toolbar)!!
        val host = activity.findViewById<android.view.View>(R.id.nav_host_fragment)!!
        // The host's top edge must lie at or below the toolbar's bottom edge, so the toolbar
        // covers none of the content.
        assertTrue(host.top >= toolbar.bottom)
    }

    @Test
    fun drawerOpensHelpAndMyAudios() {
        val activity = start().get()
        waitFor { !activity.isPleaseWaitVisible() }
        activity.openDrawer()
        activity.settle()
        assertTrue(activity.drawer.isDrawerOpen(androidx.core.view.GravityCompat.START))
        // performIdentifierAction runs the menu item as a tap on the drawer entry would.
        activity.navView.menu.performIdentifierAction(R.id.nav_help, 0)
        activity.settle()
        assertEquals(R.id.destination_help, activity.destination())
        assertTrue(activity.shown() is HelpFragment)
        assertFalse(activity.drawer.isDrawerOpen(androidx.core.view.GravityCompat.START))
        // Back from help returns to the list it was opened from.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertEquals(R.id.destination_choose_video, activity.destination())

        activity.openDrawer()
        // The drawer is opened here without settling, yet the menu action still navigates.
        activity.navView.menu.performIdentifierAction(R.id.nav_my_audios, 0)
        idle()
        assertEquals(R.id.destination_my_audios, activity.destination())
        assertTrue(activity.shown() is MyAudiosFragment)
    }

    @Test
    fun backOnTheEditorWithoutTrackExits() {
        val activity = start().get()
        waitFor { !activity.isPleaseWaitVisible() }
        activity.toEditor()
        // The editor is open with no track loaded, which is the case this test needs.
        assertEquals(null, activity.currentTrack)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        // isFinishing shows that back ended the activity instead of returning to an earlier
        // screen.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backClosesTheOpenDrawerFirst() {
        val activity = start().get()
        waitFor { !activity.isPleaseWaitVisible() }
        activity.openDrawer()
        activity.settle()
        assertTrue(activity.drawer.isDrawerOpen(androidx.core.view.GravityCompat.START))
        // With the drawer open, back must close the drawer; the next assertions show it does not
        // also finish the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        activity.settle()
        assertFalse(activity.drawer.isDrawerOpen(androidx.core.view.GravityCompat.START))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun sharedVideoIsResolvedToAPathAndShown() {
        val app = RuntimeEnvironment.getApplication()
        val video = File(app.filesDir, "holiday.mp4")
        // The bytes are not a real video; the test checks only that the URI resolves to a path and
        // the screen opens.
        video.writeBytes(ByteArray(2048) { it.toByte() })
        val uri = Uri.fromFile(video)
        // As the platform does for ACTION_SEND, the stream also travels as clip data.
        val intent = Intent(app, MainActivity::class.java).setAction(Intent.ACTION_SEND).setType("video/mp4")
            .putExtra(Intent.EXTRA_STREAM, uri)
        intent.clipData = ClipData.newRawUri(null, uri)
        val activity = start(intent).get()
        // The shared stream is resolved in the background, so the test waits for navigation to the
        // video screen.
        waitFor { activity.destination() == R.id.destination_video_loaded }
        assertEquals(R.id.destination_video_loaded, activity.destination())
        assertTrue(activity.shown() is VideoLoadedFragment)
        assertEquals(video.absolutePath, activity.currentVideo!!.path)
        // The name is the file name without its extension: "holiday.mp4" gives "holiday".
        assertEquals("holiday", activity.currentVideo!!.name)
        // Once handled, the incoming intent is no longer kept as pending.
        assertEquals(null, activity.pendingIntent)
    }

    @Test
    fun processUriGivesTheFilePathOrNullForAnUnreadableUri() {
        val activity = start().get()
        waitFor { !activity.isPleaseWaitVisible() }
        // The plus sign in the name must come back unchanged after the round trip through a file
        // URI.
        val file = File(activity.filesDir, "clip+1.mp4")
        file.writeText("x")
        val results = ArrayList<String?>()
        // processUri reports its result through the callback, so the test counts the results and
        // waits for each one.
        activity.processUri(Uri.fromFile(file)) { results.add(it) }
        waitFor { results.size == 1 }
        assertEquals(file.absolutePath, results[0])
        // No provider serves this authority, so the callback receives null instead of a path.
        activity.processUri(Uri.parse("content://nobody.here/video/1")) { results.add(it) }
        waitFor { results.size == 2 }
        assertEquals(null, results[1])
        // The overlay is hidden again after both lookups, including the failed one.
        assertFalse(activity.isPleaseWaitVisible())
    }

    @Test
    fun sessionIsSavedAndRestored() {
        val activity = start().get()
        waitFor { !activity.isPleaseWaitVisible() }
        activity.audioSources = arrayListOf(SoundPath("/music/a.mp3"))
        activity.voiceTracks = arrayListOf(SoundPath("/music/v.mp3"))
        activity.audioFormat = 1
        MainActivity.voiceVolume = 140
        activity.saveSession()
        activity.audioSources = ArrayList()
        activity.voiceTracks = ArrayList()
        // Clearing the state after saving shows that restoreSession reads the values back from the
        // file.
        MainActivity.voiceVolume = 100

        activity.restoreSession()
        assertEquals(listOf("/music/a.mp3"), activity.audioSources.map { it.path })
        assertEquals(listOf("/music/v.mp3"), activity.voiceTracks.map { it.path })
        // Restored sources carry only their paths and are not yet loaded.
        assertFalse(activity.audioSources[0].loaded)
        assertEquals(1, activity.audioFormat)
        // The voice volume saved as 140 reads back through volumePercent.
        assertEquals(140, MainActivity.volumePercent)
        // Opened by the editor: the list no longer forwards to it.
        assertFalse(activity.hasSavedSession)
        assertTrue(activity.restoreTrims)
        // A sound chosen for the editor since is kept.
        activity.audioSources = arrayListOf(SoundPath("/music/b.mp3"))
        // audioSources is non-empty now, so the second restore leaves it unchanged.
        activity.restoreSession()
        assertEquals(listOf("/music/b.mp3"), activity.audioSources.map { it.path })
        // No session file: nothing is read.
        File(activity.filesDir, "session.txt").delete()
        // With the file deleted, readSessionBundle returns null.
        assertEquals(null, MainActivity.SessionHelper.readSessionBundle(File(activity.filesDir, "session.txt")))
        // voiceVolume lives in the companion object and outlives this test, so it is reset to 100
        // for later tests.
        MainActivity.voiceVolume = 100
    }

    @Test
    fun newIntentGoesToTheCurrentScreen() {
        val controller = start()
        val activity = controller.get()
        waitFor { !activity.isPleaseWaitVisible() }
        val video = File(activity.filesDir, "later.mp4")
        video.writeText("y")
        // newIntent delivers the intent to the running activity rather than starting a new one.
        controller.newIntent(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4"))
        waitFor { activity.destination() == R.id.destination_video_loaded }
        assertEquals(video.absolutePath, activity.currentVideo!!.path)
        // One more while the video shows, as paths in "data", replaces it with the first; back then shows the list.
        val next = File(activity.filesDir, "next.mp4").apply { writeText("z") }
        // The "data" extra holds several paths separated by "|". Only the first, next.mp4, becomes
        // the current video.
        controller.newIntent(Intent(Intent.ACTION_VIEW).putExtra("data", "${next.path}|${video.path}"))
        // Waits for both the new video and the fragment's binding, since the view is built after
        // the video changes.
        waitFor { activity.currentVideo?.path == next.absolutePath && activity.find<VideoLoadedFragment>()?.binding != null }
        assertEquals(R.id.destination_video_loaded, activity.destination())
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor { activity.destination() == R.id.destination_choose_video }
        assertEquals(R.id.destination_choose_video, activity.destination())
    }

    @Test
    fun aSavedSoundOpensInTheEditorAtANewStartAndAfterARecreate() {
        val clip = saveSessionWithClip()
        val controller = start()
        var activity = controller.get()
        // Waits until the editor holds a track and the first sound source has finished loading.
        waitFor { activity.currentTrack != null && activity.audioSources.firstOrNull()?.loaded == true }
        assertEquals(R.id.destination_main, activity.destination())
        assertEquals(listOf(clip.path), activity.audioSources.map { it.path })
        // The editor has taken the session, so the list will not forward to it again.
        assertFalse(activity.hasSavedSession)
        // recreate rebuilds the activity, as a configuration change does; the editor must come
        // back with the same sound.
        controller.recreate()
        activity = controller.get()
        waitFor { activity.currentTrack != null && activity.audioSources.firstOrNull()?.loaded == true }
        assertEquals(R.id.destination_main, activity.destination())
        // The clip lasts four seconds; 0.1 s of tolerance allows for rounding in the decoded
        // length.
        assertEquals(4f, activity.currentTrack!!.durationSeconds(), 0.1f)
        // A video shared now, once the sound is discarded, opens on the video screen; back shows the list.
        val video = File(activity.filesDir, "shared.mp4").apply { writeText("v") }
        controller.newIntent(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4"))
        // Idles so the confirmation dialog is shown; pressing its OK button then discards the
        // loaded sound.
        idle()
        (activity.supportFragmentManager.findFragmentByTag("ConfirmationDialog") as MyAlertDialog)
            .requireView().findViewById<android.view.View>(R.id.ok)!!.performClick()
        waitFor { activity.destination() == R.id.destination_video_loaded && activity.find<VideoLoadedFragment>()?.binding != null }
        assertEquals(video.absolutePath, activity.currentVideo!!.path)
        activity.onBackPressedDispatcher.onBackPressed()
        // Waits for both the list fragment and the hidden overlay, since the list reloads in the
        // background after back.
        waitFor { activity.currentFragment is ChooseVideoFragment && !activity.isPleaseWaitVisible() }
        assertEquals(R.id.destination_choose_video, activity.destination())
    }
}
