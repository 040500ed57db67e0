/*
 * Routes clicks for several screens through one listener, with the kind given at construction
 * choosing what the target is cast to and which view ids it reacts to. Kinds 0 to 4 expect a
 * TrackPlaybackController, a ChooseVideoAdapter, an ExportDialog, a ChooseVideoFragment and a
 * CreatingAudioFragment, and any other kind expects a MainFragment. A target that doesn't match
 * its kind fails with a ClassCastException on the first click, not at construction.
 */
package app.media

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import app.adapters.ChooseVideoAdapter
import app.audioextractor.handlers.CreatingAudioAdHandler
import app.dialog.ExportDialog
import com.pellania.audioextractor.MainActivity
import com.pellania.audioextractor.R
import com.pellania.audioextractor.fragments.ChooseVideoFragment
import com.pellania.audioextractor.fragments.CreatingAudioFragment
import com.pellania.audioextractor.fragments.MainFragment

class ClickDispatcher(private val target: Any, private val kind: Int): View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val controller = target as TrackPlaybackController
                if (v.id == R.id.player_play) {
                    val track = controller.track
                    // With no track loaded, the click does nothing.
                    if (track != null) {
                        // paused is cleared before play() is called.
                        track.paused = false
                        controller.play()
                    }
                }
            }
            1 -> {
                val adapter = target as ChooseVideoAdapter
                if (v.id == R.id.row_play_video) {
                    // positionOf can return a position that isValidPosition rejects, and such
                    // clicks are dropped; a null callback also makes the click a no-op.
                    val position = adapter.positionOf(v)
                    if (adapter.isValidPosition(position)) {
                        adapter.onItemClick?.invoke(position)
                    }
                } else if (v.id == R.id.video_show_more) {
                    // The show-more button sits inside the row, so its position is looked up from
                    // its parent view.
                    val position = adapter.positionOf(v.parent as View)
                    if (adapter.isValidPosition(position)) {
                        adapter.onItemViewClick?.invoke(v, position)
                    }
                }
            }
            2 -> {
                val dialog = target as ExportDialog
                val id = v.id
                if (id == R.id.cancel_creation) {
                    dialog.dismiss()
                } else if (id == R.id.create_video) {
                    val name = dialog.binding!!.inputName.text.toString()
                    // An empty name leaves the dialog open with an error on the input, and nothing
                    // is exported.
                    if (name.isEmpty()) {
                        dialog.binding!!.inputName.error = dialog.getString(R.string.empty_name)
                    } else {
                        dialog.dismiss()
                        // Only spinner position 0 yields audio/mpeg; every other position yields
                        // audio/m4a.
                        val mimeType = if (dialog.binding!!.qualitySpinner.selectedItemPosition == 0) "audio/mpeg" else "audio/m4a"
                        // The bitrate is matched on the spinner's label text, so any label not
                        // listed, say "64 kbps", falls back to 160000.
                        val bitrate = when (dialog.binding!!.bitrateSpinner.selectedItem.toString()) {
                            "32 kbps" -> 32000
                            "96 kbps" -> 96000
                            "128 kbps" -> 128000
                            "160 kbps" -> 160000
                            "192 kbps" -> 192000
                            "320 kbps" -> 320000
                            else -> 160000
                        }
                        // onExport receives the name, the MIME type and the bitrate in bits per
                        // second, for example 128000 for "128 kbps".
                        dialog.onExport?.invoke(name, mimeType, bitrate)
                    }
                }
            }
            3 -> {
                val fragment = target as ChooseVideoFragment
                // No view id is checked here, so any click on the view asks for the permission
                // with request code 15, and nothing happens once it is granted.
                if (ContextCompat.checkSelfPermission(fragment.requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    fragment.requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 15)
                }
            }
            4 -> {
                val fragment = target as CreatingAudioFragment
                when (v.id) {
                    R.id.but_continue -> {
                        // The interstitial is requested before interstitialShowing is read, so the
                        // flag reflects this request.
                        fragment.mainActivity.showInterstitial()
                        val activity = fragment.mainActivity
                        val handler = CreatingAudioAdHandler(fragment)
                        // Defer the handler until the interstitial is closed
                        if (activity.interstitialShowing) {
                            activity.afterInterstitial = handler
                        } else {
                            handler.invoke()
                        }
                    }
                    R.id.cancel_creation -> fragment.showCancelDialog()
                    R.id.but_play_audio, R.id.but_play_audio_2 -> {
                        // Play passes the result of audioFromUri on as it is, while share asserts
                        // it is non-null and throws otherwise.
                        if (MainActivity.createdAudioUri != null) {
                            val audio = fragment.mainActivity.audioFromUri(MainActivity.createdAudioUri!!)
                            fragment.mainActivity.playAudio(audio, true)
                        } else {
                            fragment.mainActivity.onAudioUnavailable()
                        }
                    }
                    R.id.but_share_audio -> {
                        if (MainActivity.createdAudioUri != null) {
                            val audio = fragment.mainActivity.audioFromUri(MainActivity.createdAudioUri!!)
                            fragment.mainActivity.shareAudio(audio!!)
                        } else {
                            fragment.mainActivity.onAudioUnavailable()
                        }
                    }
                }
            }
            else -> {
                val fragment = target as MainFragment
                // The option row is taken to be the clicked view's grandparent; its id is then
                // passed on as the selected option.
                fragment.highlightOption(v.parent.parent as View)
                fragment.onOptionSelected(v.id)
            }
        }
    }
}
