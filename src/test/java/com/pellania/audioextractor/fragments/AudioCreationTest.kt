/*
 * setUp loads a list holding one clip, taps its row and waits for the video-loaded screen. export
 * fills the export dialog and waits for the creating-audio fragment to register its receiver.
 * renderer builds the service request from CreationParams and calls the service's onHandleWork by
 * reflection, and audioRows lists the MediaStore audio rows with their MIME types. The tests check
 * the encoded file headers, the relaunch from the notification, the continue path, the two failure
 * alerts and a cancel during rendering.
 */
package com.pellania.audioextractor.fragments

import android.content.Intent
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.dialog.ExportDialog
import app.dialog.MyAlertDialog
import com.pellania.audioextractor.AudioCreatorService
import com.pellania.audioextractor.MainActivity
import com.pellania.audioextractor.R
import com.pellania.audioextractor.fragments.VideoTestSupport.find
import com.pellania.audioextractor.fragments.VideoTestSupport.idle
import com.pellania.audioextractor.fragments.VideoTestSupport.isShowing
import com.pellania.audioextractor.fragments.VideoTestSupport.waitUntil
import creation.CreationParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Extraction through the export dialog, the creating-audio screen and the render service, on the native engine. */
@RunWith(RobolectricTestRunner::class)
class AudioCreationTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        activity = VideoTestSupport.setUp("clip")
        // Exactly one row is expected, the clip inserted by setUp.
        waitUntil("the list") { activity.find<ChooseVideoFragment>()?.adapter?.itemCount == 1 }
        idle()
        // The idle lets the list lay out; before layout, findViewHolderForAdapterPosition returns
        // null and the !! would fail.
        activity.find<ChooseVideoFragment>()!!.binding!!.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitUntil("the video-loaded screen") { activity.find<VideoLoadedFragment>()?.binding != null }
    }

    /** Fills the export dialog and waits for the creating-audio screen. */
    private fun export(name: String, format: Int, bitrate: String): CreatingAudioFragment {
        activity.find<VideoLoadedFragment>()!!.binding!!.butExtractAudio.performClick()
        waitUntil("the export dialog") { activity.find<ExportDialog>()?.isShowing() == true }
        val binding = activity.find<ExportDialog>()!!.binding!!
        binding.inputName.setText(name)
        binding.qualitySpinner.setSelection(format)
        // Selects the position whose item equals the given label; first() throws if no such
        // bitrate is offered.
        binding.bitrateSpinner.setSelection((0 until binding.bitrateSpinner.count).first { binding.bitrateSpinner.getItemAtPosition(it) == bitrate })
        binding.createButton.performClick()
        // A registered receiver means the fragment is ready to take the service's progress
        // broadcasts.
        waitUntil("the creating-audio screen") { activity.find<CreatingAudioFragment>()?.receiver != null }
        return activity.find<CreatingAudioFragment>()!!
    }

    /** The work StartCreationCoroutine queued; Robolectric's job scheduler keeps it, so it is handed to the service here. */
    private fun renderer(output: String = CreationParams.sourcePath): () -> Unit {
        // The service receives these four strings, in this order, as the audioParams list extra.
        val params = arrayListOf(output, CreationParams.audioTitle, CreationParams.outputFormat, activity.extractionOption.toString())
        val service = Robolectric.setupService(AudioCreatorService::class.java)
        // setAccessible allows calling onHandleWork even though it is not public.
        val work = AudioCreatorService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
        // Each call runs the whole render on the calling thread and returns when it ends.
        return { work.invoke(service, Intent().putStringArrayListExtra("audioParams", params)) }
    }

    private fun audioRows(): List<Pair<String, String>> = activity.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        arrayOf(MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE), null, null, null)!!.use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) to c.getString(1) else null }.toList()
    }

    private fun extract(name: String, format: Int, bitrate: String): File {
        val fragment = export(name, format, bitrate)
        val shown = ArrayList<String>()
        // Records every value leftText takes, so "100%" is seen even if a later update replaces
        // it.
        fragment.binding!!.leftText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) { shown.add(s.toString()) }
        })
        renderer()()
        waitUntil("the completed panel") { fragment.binding!!.completedPanel.visibility == View.VISIBLE }
        assertTrue(shown.toString(), "100%" in shown)
        assertEquals(View.VISIBLE, fragment.binding!!.butPlayAudio.visibility)
        assertEquals(View.VISIBLE, fragment.binding!!.butShareAudio.visibility)
        // single() fails unless exactly one stored path contains the name.
        return File(audioRows().single { it.first.contains(name) }.first)
    }

    @Test
    fun extractsMp3At128kbps() {
        val file = extract("song", 0, "128 kbps")
        assertEquals(listOf("audio/mpeg"), audioRows().map { it.second })
        val bytes = file.readBytes()
        // After the ID3 tag, the first MPEG-1 layer III frame header; bitrate index 9 is 128 kbps.
        val tag = if (String(bytes, 0, 3) == "ID3") 10 + (bytes[6].toInt() shl 21 or (bytes[7].toInt() shl 14) or (bytes[8].toInt() shl 7) or bytes[9].toInt()) else 0
        assertEquals(0xFF, bytes[tag].toInt() and 0xFF)
        // Masking with 0xFE ignores the CRC bit; 0xFA then means frame sync, MPEG-1 and layer III.
        assertEquals(0xFA, bytes[tag + 1].toInt() and 0xFE)
        // The bitrate index is the high nibble of the third header byte.
        assertEquals(9, (bytes[tag + 2].toInt() and 0xFF) shr 4)
        // A tap on the finished render's notification starts the app on the created audio.
        val started = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("ifn", 2)).setup().get()
        waitUntil("the created audio") { started.find<CreatingAudioFragment>()?.binding?.completedPanel?.visibility == View.VISIBLE }
        assertEquals(file.path, started.audioFromUri(MainActivity.createdAudioUri)!!.filePath)
    }

    @Test
    fun extractsM4aAt192kbps() {
        val file = extract("tune", 1, "192 kbps")
        assertEquals(listOf("audio/m4a"), audioRows().map { it.second })
        val bytes = file.readBytes()
        // An MP4 file begins with a box whose type, at bytes 4 to 7, is "ftyp".
        assertEquals("ftyp", String(bytes, 4, 4))
        // The AAC decoder config (esds) carries the encoder's bitrate as its maximum.
        val esds = String(bytes, Charsets.ISO_8859_1).indexOf("esds")
        // Scans from "esds" for descriptor tag 4, with object type 0x40 five bytes on, past a
        // four-byte size field.
        val config = (esds until bytes.size).first { bytes[it].toInt() == 4 && bytes[it + 5].toInt() == 0x40 }
        // maxBitrate starts ten bytes into the descriptor: tag 1, size 4, object type 1, stream
        // type 1 and buffer size 3. It is read as a big-endian 32-bit value.
        val max = (0 until 4).fold(0) { acc, i -> acc shl 8 or (bytes[config + 10 + i].toInt() and 0xFF) }
        assertEquals(192000, max)
        // No ad is ever ready, so continue goes straight on to my audios.
        activity.find<CreatingAudioFragment>()!!.binding!!.butContinue.performClick()
        waitUntil("my audios") { activity.find<MyAudiosFragment>() != null }
        // Leaving for my audios clears the created audio's URI.
        assertEquals(null, MainActivity.createdAudioUri)
        // Back from there shows the list.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil("the list") { activity.currentFragment is ChooseVideoFragment }
    }

    @Test
    fun aVideoWithoutReadableSoundShowsTheAlert() {
        // A text file named .mp4 has no audio track, so opening its sound fails.
        val file = File(VideoTestSupport.app.filesDir, "broken.mp4").apply { writeText("not a video") }
        VideoTestSupport.insertVideo("broken", file)
        activity.currentVideo = MainActivity.helper.videoFromPath(activity, file.path)
        // Calls extractAudio directly, skipping the dialog; the failure must show before any
        // creating-audio screen opens.
        activity.find<VideoLoadedFragment>()!!.extractAudio("broken", "audio/mpeg")
        waitUntil("the alert") { activity.find<MyAlertDialog>()?.isShowing() == true }
        assertEquals(activity.getString(R.string.couldnt_open_audio), activity.find<MyAlertDialog>()!!.message)
        assertTrue(activity.find<CreatingAudioFragment>() == null)
    }

    @Test
    fun aFailedRenderShowsWentWrong() {
        export("lost", 0, "128 kbps")
        // The output directory does not exist, so the render cannot write its file and reports a
        // failure.
        renderer(File(VideoTestSupport.app.filesDir, "missing/lost.mp3").path)()
        waitUntil("the alert") { activity.find<MyAlertDialog>()?.isShowing() == true }
        assertEquals(activity.getString(R.string.something_went_wrong), activity.find<MyAlertDialog>()!!.message)
        // A failed render adds no audio row.
        assertEquals(emptyList<Pair<String, String>>(), audioRows())
    }

    @Test
    fun cancellingMidwayKeepsThePartRenderedInMyAudios() {
        val fragment = export("dropped", 0, "128 kbps")
        // The cancel prompt is opened before the render starts.
        fragment.showCancelDialog()
        waitUntil("the cancel prompt") { activity.find<MyAlertDialog>()?.isShowing() == true }
        // The prompt is open, so the render stops at its first progress until it is answered.
        val render = renderer()
        // The render blocks while the prompt is open, so it runs on its own thread while waitUntil
        // keeps driving the main looper.
        val thread = Thread { render() }.apply { start() }
        waitUntil("a first progress") { fragment.binding!!.rightText.text.isNotEmpty() }
        activity.find<MyAlertDialog>()!!.binding!!.okButton.performClick()
        // join waits at most 30 s and does not fail on timeout; the checks below catch a render
        // that did not stop.
        thread.join(30000)
        waitUntil("my audios") { activity.find<MyAudiosFragment>()?.adapter?.currentList?.isNotEmpty() == true }
        assertEquals(listOf("dropped"), activity.find<MyAudiosFragment>()!!.adapter.currentList.map { it.title })
        // The part rendered before the cancel is kept as a non-empty file.
        assertTrue(File(CreationParams.sourcePath).length() > 0)
        assertTrue(activity.find<MyAlertDialog>()?.isShowing() != true)
    }
}
