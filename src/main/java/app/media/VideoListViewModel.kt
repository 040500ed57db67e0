/*
 * Lists the device's videos from MediaStore, external storage first and then internal, optionally
 * filtered by a search text, and posts them as one list to LiveData. getVideos creates that
 * LiveData on first use and starts the first load, and setSearchQuery starts a new load only when
 * the text changes. queryVideos builds the filtered query, readCursor walks its rows, and the
 * companion's createItem turns each row into a VideoItem, dropping rows without a file path.
 */
package app.media

import android.app.Application
import android.content.Context
import android.database.Cursor
import android.os.Build
import android.provider.MediaStore
import android.text.format.Formatter
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.pellania.audioextractor.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoListViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Stays null until the first getVideos call, and loadVideos posts nothing while it is null.
     */
    @JvmField var videos: MutableLiveData<ArrayList<VideoItem>>? = null
    private val application: Application

    /**
     * Storage selectors for queryVideos: only storageInternal picks the internal content URI, and
     * any other value picks the external one.
     */
    @JvmField val storageExternal = 1
    @JvmField val storageInternal = 2

    @JvmField var isFirstLoad = true

    /**
     * Null or empty means no filter, but null and empty still differ for the change check in
     * setSearchQuery.
     */
    @JvmField var searchQuery: String? = ""

    /** Loads run one at a time, and a new one cancels the last, so the newest query posts last. */
    @OptIn(ExperimentalCoroutinesApi::class)
    private val loadDispatcher = Dispatchers.IO.limitedParallelism(1)
    private var loadJob: Job? = null

    init {
        application = app
    }

    /**
     * Only the first call creates the LiveData and starts a load; later calls return the same
     * instance.
     */
    fun getVideos(): LiveData<ArrayList<VideoItem>> {
        if (videos == null) {
            videos = MutableLiveData()
            // Load the videos in the background
            loadJob = viewModelScope.launch(loadDispatcher, block = LoadVideosCoroutine(this, null) as suspend CoroutineScope.() -> Unit)
        }
        return videos!!
    }

    /**
     * An unchanged query starts nothing, so sending the same text again does not reload.
     */
    fun setSearchQuery(query: String?) {
        if (query != searchQuery) {
            searchQuery = query
            loadJob?.cancel()
            loadJob = viewModelScope.launch(loadDispatcher, block = LoadVideosCoroutine(this, null) as suspend CoroutineScope.() -> Unit)
        }
    }

    /**
     * Results keep the query's newest-_ID-first order within each storage, with all external rows
     * before internal ones; postValue lets this run off the main thread. A storage whose query
     * returns null is skipped.
     */
    private fun loadVideos() {
        val list = ArrayList<VideoItem>()
        queryVideos(storageExternal)?.let {
            readCursor(it, list, true)
            it.close()
        }
        queryVideos(storageInternal)?.let {
            readCursor(it, list, false)
            it.close()
        }
        videos?.postValue(list)
    }

    /**
     * Rows for which createItem returns null are skipped rather than ending the loop; the cursor
     * must not be null.
     */
    fun readCursor(cursor: Cursor?, list: ArrayList<VideoItem>, external: Boolean) {
        while (cursor!!.moveToNext()) {
            createItem(application, cursor, external)?.let { list.add(it) }
        }
    }

    fun queryVideos(storage: Int): Cursor? {
        val uri = if (storage == storageInternal) MediaStore.Video.Media.INTERNAL_CONTENT_URI
        else MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val params: MutableList<String> = ArrayList()
        var selection: String? = null
        // Example: query "cat" gives each argument "%cat%"; above API 28 the selection also
        // searches _display_name, giving four placeholders and four arguments, otherwise three, so
        // the argument count must follow the clause count.
        if (searchQuery != null) {
            val size = searchQuery!!.length
            if (size > 0) {
                val like = arrayOf("%", searchQuery, "%")
                val displayNameColumn =
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) "(_display_name LIKE ?) OR "
                    else ""
                selection =
                    "($displayNameColumn (TITLE LIKE ?) OR (ARTIST LIKE ?) OR (ALBUM LIKE ?))"
                if (displayNameColumn.isNotEmpty()) {
                    params.add(like.joinToString(separator = ""))
                }
                params.add(like.joinToString(separator = ""))
                params.add(like.joinToString(separator = ""))
                params.add(like.joinToString(separator = ""))
            }
        }
        // With no filter both selection and args stay null, so every video in that storage is
        // returned.
        val args = if (params.isEmpty()) null else params.toTypedArray()
        return application.contentResolver.query(
            uri,
            PROJECTION,
            selection,
            args,
            MediaStore.Video.Media._ID + " DESC"
        )
    }

    companion object VideoItemFactory {
        /**
         * Exposes the companion object itself as a static field.
         */
        @JvmField val FACTORY = this
        @JvmField val PROJECTION = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.SIZE,
            MediaStore.Audio.Media.DURATION,
            MainActivity.DISPLAY_NAME_COLUMN,
            MediaStore.Video.Media.ARTIST,
            MediaStore.Video.Media.ALBUM,
            MediaStore.Video.Media.DATA
        )

        /**
         * Returns null when the DATA path column is missing or null; missing name, album, size or
         * duration columns give empty strings. The name drops only its last extension, so
         * "trip.part1.mp4" becomes "trip.part1".
         */
        fun createItem(context: Context?, cursor: Cursor?, external: Boolean): VideoItem? {
            cursor!!
            val nameIndex = cursor.getColumnIndex(MainActivity.DISPLAY_NAME_COLUMN)
            var name = if (nameIndex != -1) {
                var n = cursor.getString(nameIndex)
                if (n != null) {
                    val index = n.lastIndexOf(".")
                    if (index != -1) {
                        n = n.substring(0, index)
                    }
                } else {
                    n = ""
                }
                n
            } else {
                ""
            }
            val albumIndex = cursor.getColumnIndex("album")
            val album = if (albumIndex != -1) {
                var a = cursor.getString(albumIndex)
                if (a == null) {
                    a = ""
                }
                a
            } else {
                ""
            }
            var size = ""
            val pathIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA)
            if (pathIndex == -1) {
                return null
            }
            val path = cursor.getString(pathIndex) ?: return null
            val id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID))
            var index = cursor.getColumnIndex(MediaStore.Video.Media.SIZE)
            if (index != -1) {
                size = Formatter.formatShortFileSize(context, cursor.getLong(index))
            }
            var duration = ""
            index = cursor.getColumnIndex(MediaStore.Video.Media.DURATION)
            if (index != -1) {
                duration = AudioUtils.formatDuration(cursor.getLong(index))
            }
            return VideoItem(
                name,
                size,
                duration,
                album,
                path, id, external
            )
        }
    }
}
