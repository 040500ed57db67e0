package app.media

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pellania.audioextractor.MainActivity
import com.pellania.audioextractor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The audios made by the app: its rows in the media store, then the files of the my_audios folder,
 * narrowed by filter. The list is reloaded whenever the media store's audios change.
 */
class MyAudiosViewModel(app: Application) : AndroidViewModel(app) {

    companion object {
        /** Held while an audio is inserted and written into the media store, and while the list reads it. */
        val mediaStoreLock = Any()
    }

    /** The loaded list, posted by reload. */
    var itemCount: MutableLiveData<List<AudioFileUri>>? = null
    val selectionMode = MutableLiveData(false)
    var selectedAudio: AudioFileUri? = null
    var filter: String? = ""
    var page = 0

    private val observer = ContentChangeObserver({ reload() }, Handler(Looper.getMainLooper()))

    init {
        app.contentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer)
    }

    override fun onCleared() {
        getApplication<Application>().contentResolver.unregisterContentObserver(observer)
    }

    /** The number of rows that can be selected. */
    fun countSelected() = itemCount?.value?.size ?: 0

    fun reload() {
        val context = getApplication<Application>()
        val text = filter ?: ""
        viewModelScope.launch(Dispatchers.IO) {
            val list = ArrayList<AudioFileUri>()
            // Rows published by this app: owned by it (Android 10+) or with its name as artist.
            synchronized(mediaStoreLock) {
                context.contentResolver.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    arrayOf(MediaStore.Audio.Media._ID, MainActivity.DISPLAY_NAME_COLUMN, MediaStore.Audio.Media.DATA),
                    "((owner_package_name = ?) OR (artist = ?)) AND (${MainActivity.DISPLAY_NAME_COLUMN} LIKE ?)",
                    arrayOf(context.packageName, context.getString(R.string.app_name), "%$text%"),
                    MediaStore.Audio.Media._ID + " DESC"
                )
            }?.use {
                while (it.moveToNext()) {
                    val path = it.getString(2) ?: continue
                    val name = it.getString(1) ?: ""
                    list.add(AudioFileUri(AudioUtils.getFileNameWithoutExtension(name), AudioUtils.getFileExtension(path), path, it.getLong(0)))
                }
            }
            AudioUtils.getMyAudiosDir(context).listFiles()?.sortedByDescending { it.lastModified() }?.forEach {
                val title = AudioUtils.getFileNameWithoutExtension(it.path)
                if (it.isFile && title.contains(text, true)) {
                    list.add(AudioFileUri(title, AudioUtils.getFileExtension(it.path), it.absolutePath, -1L))
                }
            }
            itemCount?.postValue(list)
        }
    }
}
