/*
 * Builds an export dialog in code: a single-line name field over mp3/m4a radio buttons, with mp3
 * checked first. The positive button's handler is set once the dialog shows, so an empty name can
 * be refused with the dialog left open. A valid name dismisses the dialog, then reports the name,
 * extension and a fixed bitrate.
 */
package dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import com.pellania.audioextractor.R

/**
 * Asks the name and format (mp3 or m4a) of the audio to export; OK with a name calls
 * [onNameChosen] with the name, the extension and the bitrate in bit/s.
 */
class FileNameDialog : AppCompatDialogFragment() {
    var onNameChosen: ((String, String, Int) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val name = EditText(context).apply { id = R.id.file_name_input; setHint(R.string.audio_name); setSingleLine() }
        val formats = RadioGroup(context).apply { orientation = RadioGroup.HORIZONTAL }
        for ((id, label) in listOf(R.id.format_mp3 to "mp3", R.id.format_m4a to "m4a"))
            formats.addView(RadioButton(context).apply { this.id = id; text = label })
        formats.check(R.id.format_mp3)
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; addView(name); addView(formats) }
        val dialog = AlertDialog.Builder(context).setTitle(R.string.audio_name).setView(content)
            .setPositiveButton(R.string.ok, null).setNegativeButton(android.R.string.cancel, null).create()
        // A listener given to setPositiveButton would close the dialog on every click. getButton
        // returns the button only after show, so the button's own listener is replaced here.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val title = name.text.toString().trim()
                // Trimming first means a name of only spaces also counts as empty.
                if (title.isEmpty()) name.error = getString(R.string.empty_name) else {
                    dismiss()
                    // Any choice but m4a gives mp3; with onNameChosen null, OK only dismisses.
                    onNameChosen?.invoke(title, if (formats.checkedRadioButtonId == R.id.format_m4a) "m4a" else "mp3", 128000)
                }
            }
        }
        return dialog
    }
}
