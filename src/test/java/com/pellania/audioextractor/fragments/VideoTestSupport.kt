/*
 * Sets up a Robolectric world for the app's screen tests and drives its main looper. setUp resets
 * two statics, registers the media provider, grants or denies storage and adds one video row per
 * name. Only then does it start MainActivity, so the rows exist before the activity is created.
 * Each row points at a fresh copy of the bundled clip. waitUntil and idle advance the shadowed
 * main looper's clock so that posted and delayed work runs, and toEditor and find build on them to
 * reach and inspect fragments.
 */
package com.pellania.audioextractor.fragments

import android.Manifest
import android.content.ContentValues
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.android.providers.media.MediaProvider
import com.pellania.audioextractor.AudioCreatorService
import com.pellania.audioextractor.MainActivity
import com.pellania.audioextractor.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** Media provider with videos of a tiny clip (4 s, 440 Hz stereo), the app granted storage, the app started on its list. */
object VideoTestSupport {
    val app get() = RuntimeEnvironment.getApplication()

    fun setUp(vararg names: String, grant: Boolean = true): MainActivity {
        // Statics outlive a test: the last created audio would reopen the completed panel.
        MainActivity.createdAudioUri = null
        AudioCreatorService.cancelled = false
        // The inserts below go through the content resolver to the media authority, so the
        // provider has to be registered before them.
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (grant) shadowOf(app).grantPermissions(*storage) else shadowOf(app).denyPermissions(*storage)
        names.forEach { insertVideo(it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity
    }

    fun clip(name: String): File {
        // Falls back to the internal files folder when there is no external one; calling again
        // with the same name overwrites the same file.
        val file = File(app.getExternalFilesDir(null) ?: app.filesDir, "clips/$name.mp4")
        file.parentFile!!.mkdirs()
        javaClass.getResourceAsStream("/video/clip.mp4")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file
    }

    fun insertVideo(name: String, file: File = clip(name), table: Uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI): Uri {
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DATA, file.path)
            put(MediaStore.Video.Media.DISPLAY_NAME, "$name.mp4")
            put(MediaStore.Video.Media.TITLE, name)
            put(MediaStore.Video.Media.ALBUM, "Clips")
            put(MediaStore.Video.Media.SIZE, file.length())
            // The duration is fixed at 4000 ms to match the 4 s clip rather than read from the
            // file.
            put(MediaStore.Video.Media.DURATION, 4000L)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        }
        return app.contentResolver.insert(table, values)!!
    }

    /** Runs the main looper (and its delayed work) until cond holds, letting background threads post. */
    fun waitUntil(what: String, cond: () -> Boolean) {
        // The 30 s deadline is wall-clock time. Each round runs the main looper 50 ms ahead on its
        // own clock, then sleeps 10 ms of real time so other threads can post. If cond is still
        // false after 30 s, check throws IllegalStateException naming what.
        val end = System.currentTimeMillis() + 30000
        while (!cond()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /** Goes from the list to the editor, the way a saved session does, and waits for its one-shot load. */
    fun MainActivity.toEditor(): MainFragment {
        currentFragment!!.navigateTo(R.id.destination_main)
        waitUntil("the editor") { currentFragment is MainFragment && !isPleaseWaitVisible() }
        return currentFragment as MainFragment
    }

    inline fun <reified T : Fragment> MainActivity.find(): T? = find(supportFragmentManager, T::class.java)

    /**
     * The search is depth first: each fragment is tested, then its children are searched, before
     * the next sibling. A fragment that is not added is skipped, but its children are still
     * searched.
     */
    fun <T : Fragment> find(manager: FragmentManager, type: Class<T>): T? {
        for (f in manager.fragments) {
            if (type.isInstance(f) && f.isAdded) return type.cast(f)
            find(f.childFragmentManager, type)?.let { return it }
        }
        return null
    }

    fun DialogFragment.isShowing() = isAdded && dialog?.isShowing == true
}
