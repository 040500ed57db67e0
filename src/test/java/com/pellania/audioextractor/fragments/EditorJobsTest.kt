/*
 * Runs the audio editor's jobs end to end on a 10 s tone video, through MainFragment and the JNI
 * engine. It covers loading a sound from a file or from the video screen's edit button, zoom,
 * trims, fades, the volume envelope and ruler, and playback. It also covers undo and redo,
 * confirmation prompts, and an export read back through the engine. setUp registers the media
 * provider, grants storage access and opens the editor, keeping the MainFragment in the fragment
 * field. edit replaces that field when a new MainFragment takes over, and layout and track are
 * getters so they follow the current one. Background work is awaited with waitFor, which keeps
 * running the main looper while polling.
 */
package com.pellania.audioextractor.fragments

import android.Manifest
import android.app.AlertDialog.BUTTON_POSITIVE
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.content.ContentUris
import android.content.ContentValues
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import app.dialog.MyAlertDialog
import app.media.SoundPath
import app.media.VideoItem
import com.android.providers.media.MediaProvider
import com.pellania.audioextractor.JNI
import com.pellania.audioextractor.MainActivity
import com.pellania.audioextractor.R
import creation.CreationParams
import dialogs.FileNameDialog
import filters.Fade
import filters.FadeIn
import filters.FadeInFilter
import filters.FadeOut
import filters.FadeOutFilter
import filters.FilterTrim
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sqrt

/** The editor's jobs on a 10 s tone video, through MainFragment and the native engine. */
@RunWith(RobolectricTestRunner::class)
class EditorJobsTest {
    private lateinit var activity: MainActivity
    private lateinit var fragment: MainFragment

    @Before
    fun setUp() {
        // The provider is registered under the "media" authority, so MediaStore inserts in edit
        // land in a working provider.
        Robolectric.setupContentProvider(MediaProvider::class.java, "media")
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // toEditor is an extension declared inside VideoTestSupport, so with makes it callable on
        // the activity.
        fragment = with(VideoTestSupport) { activity.toEditor() }
    }

    /**
     * Runs every task queued on the paused main looper, including ones posted from the engine's
     * callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Polls the condition for up to 30 s, running the main looper and sleeping 10 ms between
     * checks so both background threads and posted UI work can progress. The final idle and assert
     * turn a timeout into a test failure rather than a hang.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!what() && System.currentTimeMillis() < end) {
            idle()
            Thread.sleep(10)
        }
        idle()
        assertTrue(what())
    }

    /**
     * A getter rather than a stored value, since edit swaps the fragment and its binding.
     */
    private val layout get() = fragment.binding!!.voiceTrackLayout
    /**
     * Throws while no track is open, so use it only after loading has finished.
     */
    private val track get() = activity.currentTrack!!

    /** The 10 s video of a 440 Hz tone at half scale (mono AAC, 44.1 kHz), as a file. */
    private fun tone(): File = File(activity.cacheDir, "tone10.mp4").also { file ->
        javaClass.getResourceAsStream("/video/tone10.mp4")!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    }

    /** What the "edit" button leads to: the sound is the voice source and the editor loads it. */
    private fun load() {
        activity.audioSources.add(SoundPath(tone().path))
        // restoreTrackState picks up the source just added. Waiting on both the waveform and the
        // source's loaded flag ensures neither drawing nor decoding is still under way.
        fragment.restoreTrackState()
        waitFor { layout.waveformReady && activity.audioSources[0].loaded }
    }

    /**
     * The markers are shown first, then each marker is moved to the player position set just
     * before it; this order selects from the from second to the to second.
     */
    private fun select(from: Float, to: Float) {
        fragment.handleActionMenuItem(R.id.action_show_voice_markers)
        fragment.audioPlayer.seekTo(from)
        fragment.handleQuickButton(R.id.fil_move_start_marker)
        fragment.audioPlayer.seekTo(to)
        fragment.handleQuickButton(R.id.fil_move_end_marker)
    }

    /**
     * ok confirms the selection and brings the trim buttons into content; the inside trim removes
     * the selected span.
     */
    private fun trimInside(from: Float, to: Float) {
        select(from, to)
        fragment.handleActionMenuItem(R.id.action_ok)
        fragment.binding!!.content.findViewById<View>(R.id.fil_trim_inside)!!.performClick()
        idle()
    }

    /**
     * The fade button is pressed while the selection is still being edited, and ok applies it.
     */
    private fun fadeIn(from: Float, to: Float) {
        select(from, to)
        fragment.handleQuickButton(R.id.fil_fade_in)
        fragment.handleActionMenuItem(R.id.action_ok)
        idle()
    }

    /**
     * Answers the confirmation dialog through its ok view; the dialog must already be shown and
     * idled into place.
     */
    private fun yes() {
        val ask = activity.supportFragmentManager.findFragmentByTag("ConfirmationDialog") as MyAlertDialog
        ask.requireView().findViewById<View>(R.id.ok)!!.performClick()
        idle()
    }

    /**
     * Root mean square of samples from index from up to, but not including, to. A steady value of
     * 1000 over any range gives 1000.0, and an empty range divides by zero and gives NaN.
     */
    private fun rms(samples: ShortArray, from: Int, to: Int): Double =
        sqrt((from until to).sumOf { samples[it].toDouble() * samples[it] } / (to - from))

    /** "edit" on the video screen for the file, then back in the editor. */
    private fun edit(file: File) {
        // The file gets a media row so the video screen can refer to it by the id parsed from the
        // inserted uri.
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DATA, file.path)
            put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Video.Media.SIZE, file.length())
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        }
        val id = ContentUris.parseId(activity.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)!!)
        activity.currentVideo = VideoItem(file.nameWithoutExtension, "35 KB", "video/mp4", "mp4", file.path, id, true)
        // Opens the loaded-video screen for currentVideo and presses its edit button.
        NavHostFragment.findNavController(fragment).navigate(R.id.destination_video_loaded)
        idle()
        activity.findViewById<View>(R.id.but_edit_audio)!!.performClick()
        // The old fragment is kept to tell it apart by identity, because the editor comes back as
        // a new MainFragment instance.
        val before = fragment
        waitFor { activity.currentFragment is MainFragment && activity.currentFragment !== before }
        fragment = activity.currentFragment as MainFragment
    }

    @Test
    fun editOnTheVideoScreenLoadsItsSoundWithWaveformAndLength() {
        val file = tone()
        edit(file)
        waitFor { layout.waveformReady && activity.audioSources[0].loaded }
        assertTrue(layout.waveform.heights!!.isNotEmpty())
        assertEquals(10f, track.durationSeconds(), 0.1f)
        assertEquals("0:10", fragment.binding!!.playerTotalTime.text.toString())
        assertEquals(View.GONE, fragment.binding!!.voiceBgImage.visibility)
        // Drawn: the middle row of the view is covered by the waveform's lines.
        val view = layout.waveform
        // The view is drawn into a bitmap and its middle row sampled. Pixels count when they are
        // visible, low in red and high in blue; for a 1000 px wide view, more than 750 must match.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val middle = (0 until view.width).map { bitmap.getPixel(it, view.height / 2) }
            .count { Color.alpha(it) > 0 && Color.red(it) < 128 && Color.blue(it) > 200 }
        assertTrue(middle > view.width * 3 / 4)
        // The same video edited again starts from full volume, in the ruler and the engine alike.
        MainActivity.voiceVolume = 140
        edit(file)
        idle()
        assertEquals(100, MainActivity.voiceVolume)
        assertEquals("100", fragment.binding!!.qmPercentageVolume.text.toString())
    }

    @Test
    fun aSoundThatCannotBeReadLeavesTheEditorEmptyAndUsable() {
        // A text file with an .mp4 name cannot be decoded. The editor must drop the track and
        // sources, toast couldnt_open_audio and show its empty background, and a later load must
        // still work.
        edit(File(activity.cacheDir, "notes.mp4").apply { writeText("not a video") })
        waitFor { activity.currentTrack == null && activity.audioSources.isEmpty() }
        assertEquals(activity.getString(R.string.couldnt_open_audio), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, fragment.binding!!.voiceBgImage.visibility)
        load()
        assertEquals(10f, track.durationSeconds(), 0.1f)
    }

    @Test
    fun zoomChangesTheScaleAroundTheCursor() {
        load()
        val length = track.lengthInPixels
        fragment.handleActionMenuItem(R.id.action_zoom)
        // The zoom SeekBar is the first child of global_slider and starts at progress 2.
        val bar = (fragment.binding!!.content.findViewById<View>(R.id.global_slider) as ViewGroup).getChildAt(0) as SeekBar
        assertEquals(2, bar.progress)
        // Each progress step doubles or halves the pixel length. Going 2 to 4 is two steps up,
        // four times as long within 4 px; 0 is two steps below the start, a quarter of the
        // original length.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 4, true)
        assertEquals(0, layout.zoomLevel)
        assertEquals(length * 4f, track.lengthInPixels.toFloat(), 4f)
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 0, true)
        assertEquals(length / 4f, track.lengthInPixels.toFloat(), 2f)
    }

    @Test
    fun trimOutsideKeepsOnlyTheSelectionWithShortEdgeFades() {
        load()
        // Trimming outside 2 s to 4 s keeps 2 s and takes two FilterTrim filters, one for each
        // removed side.
        select(2f, 4f)
        fragment.handleActionMenuItem(R.id.action_ok)
        fragment.binding!!.content.findViewById<View>(R.id.fil_trim_outside)!!.performClick()
        idle()
        assertEquals(2f, track.durationSeconds(), 0.05f)
        assertEquals(2, track.filters.count { it is FilterTrim })
        // The short fades sit at the edges of what is kept: the first starts at sample 0 and the
        // last ends at the track's numSamples. Each is 1 to 2205 samples, at most 50 ms at the
        // tone's 44.1 kHz.
        val fades = track.filters.filter { it is Fade || it is FadeOut }.sortedBy { it.start }
        assertEquals(0, fades[0].start)
        assertEquals(track.audioInfo!!.numSamples, fades[1].end)
        assertTrue(fades.all { it.length() in 1..2205 })
        // One undo removes the whole trim-outside job, its fades included.
        fragment.handleActionMenuItem(R.id.action_undo)
        assertEquals(10f, track.durationSeconds(), 0.1f)
        assertTrue(track.filters.isEmpty())
    }

    @Test
    fun playRunsToTheEndAndMovesTheLabels() {
        load()
        // Playback must run to the end by itself, leaving the time label at 0:10 and the slider at
        // its max.
        fragment.binding!!.playerPlay.performClick()
        assertTrue(track.playing)
        waitFor { !track.playing }
        assertEquals("0:10", fragment.binding!!.playerCurrTime.text.toString())
        assertEquals(fragment.binding!!.playerSlider.max, fragment.binding!!.playerSlider.progress)
    }

    @Test
    fun trimFadeUndoRedoThenExportAboutEightSeconds() {
        load()
        // Removing 2 s to 4 s leaves 8 s; the label shows seconds without zero padding, so it
        // reads 0:8.
        trimInside(2f, 4f)
        assertEquals(8f, track.durationSeconds(), 0.1f)
        assertEquals("0:8", fragment.binding!!.playerTotalTime.text.toString())
        assertFalse(track.isEditing)
        fadeIn(0f, 1f)
        val fade = track.filters.single { it is FadeInFilter }
        // Each job is one undo task, so the trim and the fade make two.
        assertEquals(2, activity.undoTasks.size)
        // Undo both steps back to the untouched 10 s, then redo both.
        fragment.handleActionMenuItem(R.id.action_undo)
        assertFalse(fade in track.filters)
        fragment.handleActionMenuItem(R.id.action_undo)
        assertEquals(10f, track.durationSeconds(), 0.1f)
        assertTrue(track.filters.isEmpty())
        fragment.handleActionMenuItem(R.id.action_redo)
        fragment.handleActionMenuItem(R.id.action_redo)
        assertEquals(8f, track.durationSeconds(), 0.1f)
        assertTrue(fade in track.filters && track.filters.any { it is FilterTrim })
        // Export: name dialog, then the creating-audio screen; the render is the service's.
        fragment.requestSaveAudio()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("AudioName") as FileNameDialog
        val alert = dialog.dialog as AlertDialog
        alert.findViewById<EditText>(R.id.file_name_input)!!.setText("edited")
        alert.getButton(BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(R.id.destination_creating_audio,
            NavHostFragment.findNavController(fragment).currentDestination!!.id)
        // The render is then run directly through JNI into the cache. It seeks to sample 0, stops
        // playback and executes with mode 2 to the output path, which must return a non-negative
        // value.
        val out = File(activity.cacheDir, "edited.mp3")
        JNI.seekAudioSample(0, 2, MainActivity.reelOffsets)
        JNI.stopItJni(false)
        assertTrue(JNI().apply { mode = 2 }.execute(out.path) >= 0)
        // Read the result back through the engine
        JNI.initialize()
        assertEquals(1, JNI.setAudioSources(arrayOf(out.path), IntArray(1)))
        val info = JNI.getRawAudioInfo(0)
        assertEquals(8f, info.durationInSecs, 0.15f)
        // A direct buffer in native byte order, sized to totalBytes, receives the decoded PCM. The
        // count passed is estimatedNumSamples / 1024 + 1, so 352800 samples give 345.
        val buf = ByteBuffer.allocateDirect(info.totalBytes).order(ByteOrder.nativeOrder())
        JNI().apply { mode = 0 }.execute(buf, buf.capacity(), info.estimatedNumSamples / 1024 + 1)
        val samples = ShortArray(info.estimatedNumSamples * info.nChannels).also { buf.asShortBuffer().get(it) }
        // Samples are interleaved, so one second spans sampleRate times nChannels entries. rate /
        // 20 to rate / 5 is 50 ms to 200 ms inside the fade, and 3 s to 5 s lies past it.
        val rate = info.sampleRate * info.nChannels
        // The fade spans the first second: quiet at its start, full past it.
        assertTrue(rms(samples, rate / 20, rate / 5) < 0.4 * rms(samples, 3 * rate, 5 * rate))
        // A sine at half of full scale has an amplitude near 16384 and an rms near 11585, so 8000
        // checks that the level survived the round trip.
        assertTrue(rms(samples, 3 * rate, 5 * rate) > 8000)
    }

    @Test
    fun volumeDraggedOnTheSelectionIsKeptAndUndoable() {
        load()
        select(2f, 4f)
        val envelope = layout.envolvente
        // Down, move and up at x 100 and three quarters of the envelope's height drag the
        // selection's volume. After cancel, one FadeIn must remain with level 0.5, starting at 2 s
        // (sample 88200), as one undo task.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP))
            envelope.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100f, envelope.height * 0.75f, 0))
        fragment.handleActionMenuItem(R.id.action_cancel)
        val volume = track.filters.single() as FadeIn
        assertEquals(0.5f, volume.level, 0.02f)
        assertEquals(2f, volume.start / 44100f, 0.02f)
        assertEquals(1, activity.undoTasks.size)
        fragment.handleActionMenuItem(R.id.action_undo)
        assertTrue(track.filters.isEmpty())
    }

    @Test
    fun fadeOutButtonFadesTheSelectionToSilence() {
        load()
        // With 7 s to 9.5 s selected, the FadeOutFilter must start at 7 s (sample 308700) at level
        // 1 and reach 0 at its end. ok must also end editing.
        select(7f, 9.5f)
        fragment.handleQuickButton(R.id.fil_fade_out)
        fragment.handleActionMenuItem(R.id.action_ok)
        val fade = track.filters.single() as FadeOutFilter
        assertEquals(7f, fade.start / 44100f, 0.02f)
        assertEquals(1f, fade.levelAt(fade.start), 0f)
        assertEquals(0f, fade.levelAt(fade.end), 0f)
        assertFalse(track.isEditing)
    }

    @Test
    fun removingATrimAsksThenGivesTheSecondsBack() {
        load()
        trimInside(2f, 4f)
        val trim = track.filters.single { it is FilterTrim }
        // Requests removal of the trim as if from the track at 2 s; the 2 s only come back once
        // the confirmation is answered.
        fragment.soundTrackListener.onTrimRequested(2f, trim)
        idle()
        val ask = activity.supportFragmentManager.findFragmentByTag("ConfirmationDialog") as MyAlertDialog
        ask.requireView().findViewById<View>(R.id.ok)!!.performClick()
        idle()
        assertEquals(10f, track.durationSeconds(), 0.1f)
        assertTrue(track.filters.isEmpty())
        // One undo puts the trim back.
        fragment.handleActionMenuItem(R.id.action_undo)
        assertEquals(8f, track.durationSeconds(), 0.1f)
    }

    @Test
    fun clearFiltersAsksAndEmptiesTheHistory() {
        load()
        trimInside(2f, 4f)
        // Clearing the voice filters asks first. After yes, both the filters and the undo history
        // must be empty, with the full 10 s back.
        fragment.handleNavFilterItem(R.id.nav_clear_voice_filters)
        idle()
        yes()
        idle()
        assertTrue(track.filters.isEmpty())
        assertTrue(activity.undoTasks.isEmpty())
        assertEquals(10f, track.durationSeconds(), 0.1f)
    }

    @Test
    fun leavingWithATrackOpenAsksFirst() {
        load()
        // A refresh with a track open must ask before closing. The track stays until yes; after
        // it, the editor is empty and shows its background.
        fragment.onRefresh()
        idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("ConfirmationDialog"))
        assertNotNull(activity.currentTrack)
        yes()
        assertNull(activity.currentTrack)
        assertTrue(activity.audioSources.isEmpty())
        assertEquals(View.VISIBLE, fragment.binding!!.voiceBgImage.visibility)
    }

    @Test
    fun volumeRulerSetsTheLevelShown() {
        load()
        fragment.handleQuickButton(R.id.qm_percentage_volume)
        // The ruler opened by the volume quick button must start at 100.
        val ruler = fragment.binding!!.content.findViewById<com.pellania.audioextractor.myviews.RulerDecimal>(R.id.voice_volume_ruler)!!
        assertEquals(100, ruler.currentValue)
        // A drag to the left by 50 tick spacings raises the level by 50 steps.
        val spacing = 8 * ruler.resources.displayMetrics.density
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 500f, MotionEvent.ACTION_MOVE to 500f - 50 * spacing, MotionEvent.ACTION_UP to 500f - 50 * spacing))
            ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + 0.5f, 10f, 0))
        idle()
        assertEquals(150, MainActivity.voiceVolume)
        assertEquals("150", fragment.binding!!.qmPercentageVolume.text.toString())
    }
}
