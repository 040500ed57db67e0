/*
 * Collects stateless helpers for an audio app. They choose and create storage folders, pick free
 * file names, read durations, format times and check locales, delete songs, and read a URI from an
 * incoming intent. The main path is publishAudioFileInMediaStoreIfPossible: it tries to register a
 * finished file with MediaStore and, when that gives no URI, moves the file into an app-owned
 * folder and renames it. Naming goes through findAvailableFileName first and falls back to
 * buildUniqueFilePath. Most storage choices branch on isScopedStorageRequired, so changing its API
 * threshold changes which folders, queries and insert paths run.
 */
package app.media

import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import com.pellania.audioextractor.R
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps no mutable state; its only field is a private constant, so every function works from its
 * arguments and the device configuration.
 */
object AudioUtils {

    /**
     * Deletes songs from the list and returns how many were removed. Songs without a MediaStore id
     * are deleted as files, and all remaining ids are removed in one resolver call.
     */
    fun deleteSongs(context: Context, songs: ArrayList<AudioFileUri>): Int {
        var count = 0
        val mediaStoreIds = ArrayList<String>(songs.size)
        for (song in songs.asReversed()) {
            val id = song.mediaId
            // An id of -1 marks a song with no MediaStore row. It is deleted straight from disk
            // and counted only when File.delete reports success.
            if (id != -1L) {
                mediaStoreIds.add(id.toString())
            } else {
                val file = File(song.filePath)
                if (file.delete()) {
                    count++
                }
            }
        }
        val args = mediaStoreIds.toTypedArray()

        // Builds one placeholder per id so the ids are bound as arguments. For example, three ids
        // give "_id in (?,?,?)".
        val whereClause = String.format(
            "_id in (%s)",
            TextUtils.join(",", Collections.nCopies(args.size, "?")))

        // The first song's external flag picks the table for every id in the batch, so the list is
        // expected to be non-empty and all rows to live in the same volume.
        val uri = if (songs[0].external) MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
        else MediaStore.Audio.Media.INTERNAL_CONTENT_URI
        // The resolver returns the number of rows it removed, which is added to the count of files
        // deleted from disk.
        count += context.contentResolver.delete(uri, whereClause, args)
        return count
    }

    /**
     * Reports whether the first configured locale's ISO 3166 alpha-3 country code is "USA".
     * Android N and later read the locale list, and older versions read the single deprecated
     * locale.
     */
    fun isUsaLocale(c: Context): Boolean {
        val current = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!c.resources.configuration.locales.isEmpty) {
                c.resources.configuration.locales[0]
            } else null
        } else {
            @Suppress("DEPRECATION")
            c.resources.configuration.locale
        })
        // A missing locale yields null here, and null compared with "USA" gives false.
        return current?.isO3Country == "USA"
    }

    // Deletes everything inside the directory; the directory itself is kept
    fun deleteRecursively(file: File) {
        // A plain file passed in is left untouched; only a directory's contents are removed.
        if (!file.isDirectory) {
            return
        }
        file.listFiles()?.forEach {
            if (!it.isDirectory) {
                it.delete()
            } else {
                // Recursing first empties the subdirectory, because File.delete returns false for
                // a directory that still has children. Return values are ignored, so files that
                // cannot be deleted stay silently.
                deleteRecursively(it.absoluteFile)
                it.delete()
            }
        }
    }

    /**
     * Returns true for files under the app's own internal or external files folder. Other paths
     * count as unreadable from API 29 on, and on older versions depend on File.canRead.
     */
    fun canAccessFile(context: Context, file: File): Boolean {
        val path = file.absolutePath
        val internalAudiosPath = context.filesDir.absolutePath
        val externalAudiosPath = context.getExternalFilesDir(null)?.absolutePath

        // The check is a substring match on absolute paths, not a prefix comparison.
        return if (path.contains(internalAudiosPath) ||
            externalAudiosPath?.let {
                path.contains(it)
            } == true) {
            true
        }
        else if (isScopedStorageRequired()) false
        else file.canRead()
    }

    /**
     * Uses the app's external files folder when available and otherwise internal storage. mkdir
     * creates only the last level, and the directory is returned even if creation fails.
     */
    fun getMyAudiosDir(context: Context): File {
        val directory = File(context.getExternalFilesDir(null) ?: context.filesDir, "my_audios")
        if (!directory.exists()) directory.mkdir()
        return directory
    }

    /**
     * Passing a null theme means the color resource is resolved without theme attributes.
     */
    fun getCompatColor(context: Context, id: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.resources.getColor(
                id,
                null
            )
        } else {
            @Suppress("DEPRECATION")
            context.resources.getColor(id)
        }
    }

    /**
     * Calendar.getInstance uses the device's default time zone, so the same milliseconds print
     * differently across zones. A new formatter is built on each call, so no SimpleDateFormat
     * instance is shared.
     */
    fun formatDateTime(ms: Long): String {
        val dateFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = ms
        return dateFormat.format(calendar.time)
    }

    /**
     * Returns the duration metadata in milliseconds, or 0 when the file cannot be opened or read.
     */
    fun getAudioDurationMs(context: Context, file: File): Long {
        return try {
            val audioUri = Uri.fromFile(file)
            val mediaMetadataRetriever = MediaMetadataRetriever()
            mediaMetadataRetriever.setDataSource(context, audioUri)
            mediaMetadataRetriever.extractMetadata(
                MediaMetadataRetriever.METADATA_KEY_DURATION
            ).also { mediaMetadataRetriever.release() }!!.toInt().toLong()
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    /**
     * Takes everything after the last dot: "a/b.mp3" gives "mp3". substringAfterLast returns the
     * whole input when there is no dot.
     */
    fun getFileExtension(filePath: String): String {
        return filePath.substringAfterLast(".")
    }

    /**
     * Strips the folders, then the last extension: "/music/track.mp3" and "/music/track" both give
     * "track".
     */
    fun getFileNameWithoutExtension(filePath: String): String {
        val name = filePath.substring(filePath.lastIndexOf("/") + 1)
        val dotIndex = name.lastIndexOf(".")
        return name.substring(0, if (dotIndex == -1) name.length else dotIndex)
    }

    /**
     * Formats as HH:MM:SS from one hour up and as MM:SS below that. For example, 3,725,000 ms
     * gives hours 1, minutes 62−60=2 and seconds 3725−3720=5, so "01:02:05".
     */
    fun formatDuration(totalMilliseconds: Long): String {
        val formatted: String
        // 3,600,000 ms is exactly one hour, so that value already takes the three-field form.
        if (totalMilliseconds >= 3600000) {
            formatted = String.format(
                Locale.US,
                "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(
                    totalMilliseconds
                ),
                TimeUnit.MILLISECONDS.toMinutes(
                    totalMilliseconds
                ) -
                        TimeUnit.HOURS.toMinutes(
                            TimeUnit.MILLISECONDS.toHours(
                                totalMilliseconds
                            )
                        ),
                TimeUnit.MILLISECONDS.toSeconds(
                    totalMilliseconds
                ) -
                        TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(
                                totalMilliseconds
                            )
                        )
            )
        } else {
            // Below an hour the hours term is zero, so minutes are whole minutes. For example,
            // 125,000 ms gives 2 minutes and 125−120=5 seconds, so "02:05".
            formatted = String.format(
                Locale.US,
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(
                    totalMilliseconds
                ) -
                        TimeUnit.HOURS.toMinutes(
                            TimeUnit.MILLISECONDS.toHours(
                                totalMilliseconds
                            )
                        ),
                TimeUnit.MILLISECONDS.toSeconds(
                    totalMilliseconds
                ) -
                        TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(
                                totalMilliseconds
                            )
                        )
            )
        }
        return formatted
    }

    /**
     * Returns the first configured locale, reading the locale list on Android N and later and the
     * deprecated field before that.
     */
    fun getLocale(context: Context): Locale =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context.resources.configuration.locales[0]
        } else {
            @Suppress("DEPRECATION")
            context.resources.configuration.locale
        }

    /**
     * Prefers a subfolder of the public Music directory. It falls back to the app's my_audios
     * folder when Music is not writable or when scoped storage applies, so from API 29 on it
     * always returns the app folder.
     */
    fun getMusicDir(context: Context): File {
        val musicFolder = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MUSIC
        )
        return if (!musicFolder.canWrite() || isScopedStorageRequired()) {
            getMyAudiosDir(context)
        } else {
            val directory = File(musicFolder, "Audio Extractor")
            if (!directory.exists()) directory.mkdir()
            directory
        }
    }

    /**
     * mkdirs creates any missing parent folders too, and the directory is returned whether or not
     * creation succeeded.
     */
    fun getTempVideoDir(context: Context): File {
        val directory = File(context.getExternalFilesDir(null)
            ?: context.filesDir, "temp_video")
        if (!directory.exists()) {
            directory.mkdirs()
        }
        return directory
    }

    /**
     * Gathers candidate URIs from the intent but returns only the first, or null when none is
     * found.
     */
    fun getUrisFromIntent(intent: Intent): Uri? {
        val uris: MutableList<Uri> = ArrayList()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Clip data takes precedence, so intent.data is looked at only when there is no clip.
            if (intent.clipData != null) {
                val clip: ClipData = intent.clipData!!
                val count = clip.itemCount
                for (n in 0 until count) {
                    val item = clip.getItemAt(n)
                    uris.add(item.uri)
                }
            } else if (intent.data != null) {
                val uri = intent.data!!
                uris.add(uri)
            } else {
                // The "data" extra holds file paths separated by "|", each turned into a file URI.
                // For example, "/a.mp3|/b.mp3" yields two URIs, and the first is returned.
                val intentData: String? = intent.getStringExtra("data")
                if (intentData != null) {
                    val audios = intentData.split("|").toTypedArray()
                    for (path in audios) {
                        uris.add(Uri.fromFile(File(path)))
                    }
                }
            }
        } else {
            // Before API 18 the order is reversed: intent.data first, then the first clip item if
            // the clip has any.
            var uri = intent.data
            if (uri == null) {
                uri = intent.clipData?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.uri
            }
            if (uri != null) {
                uris.add(uri)
            }
        }
        return if (uris.isNotEmpty()) uris[0] else null
    }

    private const val PACKAGE_NAME = "com.pellania.audioextractor"

    /**
     * Returns the first name in the sequence "name.ext", "name (1).ext", "name (2).ext" that has
     * no MediaStore audio row in relativePath. For example, when "song.mp3" exists it returns
     * "song (1).mp3".
     */
    fun findAvailableFileName(context: Context,
                              relativePath: String,
                              filename: String, extension: String): String {
        var index = 0
        do {
            val suffix = if (index == 0) "" else " ($index)"
            val filenameWithIndex = "$filename$suffix$extension"
            // The && short-circuits, so below API 29 no query runs and the first candidate,
            // without a suffix, is returned at once.
            val exists =
                isScopedStorageRequired() &&
                        context.contentResolver
                    .query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        arrayOf(
                            MediaStore.Audio.Media.RELATIVE_PATH,
                            MediaStore.Audio.Media.DISPLAY_NAME
                        ),
                        "((${MediaStore.Audio.Media.RELATIVE_PATH} = ?) AND " +
                                "(${MediaStore.Audio.Media.DISPLAY_NAME} = ?))",
                        arrayOf(relativePath, filenameWithIndex),
                        null
                    )?.run {
                        // moveToFirst is true only when at least one row matches, and the cursor
                        // is closed before that result is used.
                        val moved = moveToFirst()
                        close()
                        moved
                    } == true
            if (!exists) {
                return "$filename$suffix$extension"
            }
            // There is no upper bound; the loop ends only when a name is free.
            ++index
        } while (true)
    }

    /**@param targetFileName the desired name of the file, without its extension
     * @param sourceDirectoryPath the absolute path of the directory the file will be placed in
     */
    fun buildUniqueFilePath(sourceDirectoryPath: String, targetFileName: String, extension: String): String {

		// Replace spaces
		var string = targetFileName.replace(" ", "_")
		// Only letters, digits and underscores survive the filter below. For example, "My song!"
		// becomes "My_song".
		val stringBuilder = StringBuilder()

		// Add all the letters, digits and underscores in the string
		// to the StringBuilder
		for (i in string.indices) {
			if (string[i].isLetterOrDigit() || string[i] == '_') {
				stringBuilder.append(string[i])
			}
		}

		// Convert StringBuilder to string
		string = stringBuilder.toString()
        var directory = sourceDirectoryPath
        // Adding the separator and the dot here lets callers pass "dir" or "dir/" and "mp3" or
        // ".mp3" with the same result.
        if (!directory.endsWith("/")) directory += "/"
        var ext = extension
        if (!ext.startsWith(".")) ext = ".$ext"
        // Probes "My_song.mp3", then "My_song1.mp3", "My_song2.mp3" and so on. The first missing
        // file fixes the suffix, which is appended to the returned name.
        for (i in 0..999) {
            val filePath = directory + string + (if (i > 0) i else "") + ext
            val file = File(filePath)
            if (!file.exists()) {
                if (i > 0) {
                    string += i
                }
                break
            }
        }
        // Returns only the name with its extension, not the directory. If all 1000 candidates
        // exist, no break happens and the unsuffixed name comes back.
        return string + ext
	}

    /**
     * Runs on the IO dispatcher. It returns a MediaStore URI on success. Otherwise it moves the
     * file into an app folder, renames it and returns null.
     */
    suspend fun publishAudioFileInMediaStoreIfPossible(context: Context,
                                   file: File,
                                   relativePath: String,
                                   album: String?,
                                   fileName: String,
                                   mimeType: String?): Uri? {
        return withContext(Dispatchers.IO) {
            // From API 29 the bytes are copied into a new MediaStore row. Older versions register
            // the existing file path instead.
            val uri = if (isScopedStorageRequired()) {
                // Get a suitable name for the file
                val extension = getFileExtension(file.absolutePath)
                // A free display name is chosen before the insert, so the new row does not clash
                // with an existing name in relativePath.
                val finalFileName = findAvailableFileName(context, relativePath, fileName,
                    ".$extension")
                val resolver = context.contentResolver
                val values = ContentValues()
                values.put(MediaStore.Audio.Media.DISPLAY_NAME, finalFileName)
                values.put(MediaStore.Audio.Media.OWNER_PACKAGE_NAME, PACKAGE_NAME)
                values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType)
                values.put(MediaStore.Audio.Media.RELATIVE_PATH, relativePath)
                // Inserting and copying run while holding the shared lock from MyAudiosViewModel,
                // so this block never overlaps other code synchronized on that object.
                synchronized(MyAudiosViewModel.mediaStoreLock) {
                    val uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)
                    uri?.run {
                        try {
                            val os = resolver.openOutputStream(uri)
                            val inputStream = resolver.openInputStream(Uri.fromFile(file))
                            try {
                                val buf = ByteArray(4096)
                                while (true) {
                                    val len = inputStream!!.read(buf, 0, buf.size)
                                    // read() returns -1 at end of stream, so
                                    // this stops only at EOF; a full 4096-byte buffer is written
                                    // and the loop continues.
                                    if (len < 0) {
                                        break
                                    } else {
                                        os!!.write(buf, 0, len)
                                    }
                                }
                            } catch (e: Exception) {
                                // A failed copy keeps the private file: the outer catch drops the row.
                                os?.close()
                                inputStream?.close()
                                throw e
                            }
                            os?.close()
                            inputStream?.close()
                            // The scan broadcast is sent and the private source file deleted only
                            // after the copy and both closes succeed.
                            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
                            file.delete()
                            uri
                        } catch (e: Exception) {
                            // If opening, copying or closing throws, the row just inserted is
                            // removed so no empty entry is left behind, and null is returned.
                            resolver.delete(uri, null, null)
                            null
                        }
                    }
                }
            } else {
                // Legacy branch: the row's DATA column points at the file where it already is, so
                // nothing is copied.
                val artist = context.resources.getString(R.string.app_name)
                val now = Calendar.getInstance(TimeZone.getTimeZone("UTC")).timeInMillis
                // DATE_ADDED is stored in seconds, so for example 5,250 ms becomes 5.
                val time = now / 1000
                // Duration falls back to 0 when the metadata cannot be read.
                val duration = getAudioDurationMs(context, file)
                val size = file.length()

                // Save into MediaStore
                val values = ContentValues()
                values.put(MediaStore.Audio.Media.TITLE, fileName)
                values.put(MediaStore.Audio.Media.ARTIST, artist)
                values.put(MediaStore.Audio.Media.ALBUM, album)
                values.put(MediaStore.Audio.Media.SIZE, size)
                values.put(MediaStore.Audio.Media.DURATION, duration)
                // The MIME type is added only when it is non-null.
                mimeType?.run {
                    values.put(MediaStore.Audio.Media.MIME_TYPE, mimeType)
                }
                values.put(MediaStore.Audio.Media.DATE_ADDED, time)
                values.put(MediaStore.Audio.AudioColumns.DATA, file.absolutePath)
                val resolver = context.contentResolver
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Audio.Media.OWNER_PACKAGE_NAME, PACKAGE_NAME)
                }

                resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)?.let { audioUri ->
                    // Check file was inserted in MediaStore correctly
                    var checkSucceed = true
                    // Reads the inserted row back. The insert counts only if the row exists and
                    // its DATA path names an existing file; otherwise the row is deleted and null
                    // is returned.
                    resolver.query(audioUri, arrayOf(MediaStore.Audio.Media.DATA), null,
                        null, null)
                        .use { check ->
                            if (check != null && check.moveToFirst()) {
                                val column = check.getColumnIndex(MediaStore.Audio.Media.DATA)
                                val dataPath = check.getString(column)
                                if (dataPath == null || !File(dataPath).exists()) {
                                    checkSucceed = false
                                }
                            } else {
                                checkSucceed = false
                            }
                        }
                    if (checkSucceed) {
                        context.sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                audioUri
                            )
                        )
                        audioUri
                    } else {
                        // Delete file from mediastore
                        resolver.delete(audioUri, null, null)
                        null
                    }
                }
            }
            // When no URI was obtained in either branch, the file is moved into an app-owned
            // folder.
            if (uri == null) {
                val audiosDir =
                    if (relativePath == Environment.DIRECTORY_MUSIC + "/Audio Extractor/Recordings/") {
                        val dir = File(
                            context.getExternalFilesDir(null) ?: context.filesDir, "recordings")
                        if (!dir.exists()) dir.mkdir()
                        dir
                    } else getMyAudiosDir(context)
                // Move file to the app's own audio directory
                val newFilePath = File(audiosDir, file.name)
                // When the file is already in the target folder, the copy is skipped and only the
                // rename below runs.
                if (newFilePath.parentFile != file.parentFile) {

                    // Ensure destination directory exists
                    if (!newFilePath.parentFile.exists()) {
                        newFilePath.parentFile.mkdirs()
                    }

                    // Copy file and delete source file
                    var success = true
                    var source: FileChannel? = null
                    var destination: FileChannel? = null
                    try {
                        if (!newFilePath.exists()) {
                            newFilePath.createNewFile()
                        }

                        source = FileInputStream(file).channel
                        destination = FileOutputStream(newFilePath).channel
                        // transferFrom copies source.size() bytes from position 0, and the source
                        // file is deleted only when the copy and both closes completed without an
                        // exception.
                        destination.transferFrom(source, 0, source.size())
                        source.close()
                        destination.close()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        source?.close()
                        destination?.close()
                        success = false
                    }

                    if (success) {
                        file.delete()
                    }
                }
                // Calculate new file name
                val newExtension = AudioUtils.getFileExtension(newFilePath.absolutePath)
                val sourceFile = File(newFilePath.absolutePath)

                // Rename file
                try {
                    // On API 29 and later this queries MediaStore for a free name; on older
                    // versions it returns fileName plus the extension unchanged.
                    val targetFileName = findAvailableFileName(context, relativePath, fileName,
                        ".$newExtension")
                    val destinationFile = File(sourceFile.parentFile, targetFileName)
                    // First we try to rename the file normally
                    if (!sourceFile.renameTo(destinationFile)) {
                        // We adjusted the filename if above didn't work
                        val nameWithoutExtension =
                            targetFileName.removeExtension()!!
                        // The fallback sanitizes the name and adds a number suffix.
                        // buildUniqueFilePath returns a bare file name, which is why it is joined
                        // to the parent folder below.
                        val targetFilePath = buildUniqueFilePath(
                            sourceFile.parentFile.absolutePath,
                            nameWithoutExtension, newExtension
                        )
                        val targetFile = File(sourceFile.parentFile, targetFilePath)
                        sourceFile.renameTo(targetFile)
                    }
                } catch (ex: Exception) {
                    // Rename failures are printed and swallowed; the file keeps whatever name it
                    // has and null is still returned.
                    ex.printStackTrace()
                }
            }
            // The MediaStore URI on success, or null when the file was kept in an app folder
            // instead.
            uri
        }
    }

    /**
     * Cuts at the last dot: "a.b.mp3" gives "a.b", a string without a dot is returned whole, and
     * null stays null.
     */
    fun String?.removeExtension(): String? {
        return if (this == null)
            null
        else {
            val extensionPos = lastIndexOf(".")
            var filenameEnd = length
            if (extensionPos != -1) {
                filenameEnd = extensionPos
            }
            substring(0, filenameEnd)
        }
    }

    /**
     * VERSION_CODES.P is API 28, so this is true from API 29 upward.
     */
    fun isScopedStorageRequired(): Boolean {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
    }

    /**
     * Scales by display density; for example, a density of 2.0 gives 16 px.
     */
    fun getEightDpInPx(context: Context): Float {
        return 8f * context.resources.displayMetrics.density
    }
}
