/*
 * Renames an audio entry on the IO dispatcher and then reports the result on the caller's context.
 * Entries with mediaId -1 are renamed on disk, keeping the old extension and updating filePath.
 * Other entries get a new display name written through the ContentResolver to the MediaStore row
 * for that id. Afterwards hidePleaseWait(false) runs. A failure shows a toast, and a successful
 * file rename calls onCloseSearch on the current fragment if it is added.
 */
package app.media

import android.content.ContentUris
import android.content.ContentValues
import android.os.Build
import android.provider.MediaStore
import com.pellania.audioextractor.MainActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.renameSongCoroutine(audioFile: AudioFileUri, newName: String?) {
    var success = false
    withContext(Dispatchers.IO) {
        // ext is the text after the last dot; "/music/song.mp3" gives "mp3", and with no dot
        // lastIndexOf is -1, so the whole path is taken.
        val ext = audioFile.filePath.substring(audioFile.filePath.lastIndexOf(".") + 1)
        if (audioFile.mediaId == -1L) {
            val oldFile = File(audioFile.filePath)
            val parent = oldFile.parentFile
            val fixedName =
                newName?.let { if (it.lastIndexOf(".") != -1) it.substring(0, it.lastIndexOf(".")) else it }
            val newFile = File(parent, "${fixedName!!}.$ext")
            val changed = oldFile.renameTo(newFile)
            if (changed) {
                success = true
                audioFile.filePath = newFile.absolutePath
            }
        } else {
            var displayName: String? = newName
            // Above Android P the extension is appended unless already present ("tune" becomes
            // "tune.mp3"); on P and below newName is written unchanged.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                displayName = if (!newName!!.endsWith(".$ext")) {
                    "$newName.$ext"
                } else {
                    newName
                }
            }
            val values = ContentValues()
            values.put(MainActivity.DISPLAY_NAME_COLUMN, displayName)
            val uri = ContentUris.withAppendedId(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                audioFile.mediaId
            )
            // Any exception from update counts as zero rows, which is treated as failure.
            val rows = try {
                contentResolver.update(uri, values, null, null)
            } catch (err: Exception) {
                0
            }
            if (rows != 0) {
                success = true
            }
        }
    }
    hidePleaseWait(false)
    if (success) {
        if (audioFile.mediaId == -1L) {
            currentFragment?.let { if (it.isAdded) it.onCloseSearch() }
        }
    } else {
        showOperationFailedToast()
    }
}
