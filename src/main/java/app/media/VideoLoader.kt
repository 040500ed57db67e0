package app.media

import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.pellania.audioextractor.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import java.util.regex.Pattern

/**
 * The activity supplies the content resolver and the app's storage folders.
 */
internal class VideoLoader(val activity: MainActivity) {
    /**
     * Set at the start of each getVideoPath call; being lateinit, reading it before any call
     * throws.
     */
    lateinit var downloadDir: File

    private fun decodeUrl(path: String): String {
        var ret = path
        try {
            if (!ret.startsWith("content://com.")) {
                ret = URLDecoder.decode(ret, "UTF-8")
            }
        } catch (e: Exception) {
            var pattern = Pattern.compile("%20")
            var matcher = pattern.matcher(ret)
            ret = matcher.replaceAll(" ")
            pattern = Pattern.compile("%2B")
            matcher = pattern.matcher(ret)
            ret = matcher.replaceAll("+")
            pattern = Pattern.compile("%3D")
            matcher = pattern.matcher(ret)
            ret = matcher.replaceAll("=")
            pattern = Pattern.compile("%3F")
            matcher = pattern.matcher(ret)
            ret = matcher.replaceAll("?")
        }
        return ret
    }

    /**
     * Returns a local file path for the Uri, or null when nothing readable could be found, the
     * copy failed, or the call was cancelled.
     */
    suspend fun getVideoPath(
        uri: Uri,
        dir: File,
        onProgress: (Int) -> Unit
    ): String? {
        var ret: String? = null
        downloadDir = dir
        withContext(Dispatchers.IO) {
            //my_audios audios are returned by my custom provider
            cancelled = false
            val path = uri.toString()
            if (path.startsWith("/")) {
                ret = path
            } else if (path.startsWith("file://")) {
                ret = path.substring("file://".length)
            } else {
                try {
                    // The label lets a file found in the app's own folder skip the resolver
                    // lookups below.
                    run resolve@{
                        //check for my_audios
                        if (uri.authority != null && uri.authority!!.contains("com.pellania")
                            && uri
                                .path != null && uri.path!!.contains(
                                "Movie/"
                            )
                        ) {
                            val fullPath = uri.path

                            //Movies\Audio Extractor\
                            val filename = fullPath!!.substring(fullPath.lastIndexOf("/") + 1)
                            val moviesFolder = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_MOVIES
                            )
                            val folder =
                                if (moviesFolder.canWrite() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                                    File(moviesFolder, "Audio Extractor")
                                    // Make sure the folder exists
                                    .also {
                                        if (!it.exists()) {
                                            it.mkdir()
                                        }
                                    }
                                } else {
                                    val filesFolder = activity.getExternalFilesDir(null)
                                        ?: activity.filesDir
                                    File(filesFolder, "my_audios")
                                    // Make sure the folder exists
                                    .also {
                                        if (!it.exists()) {
                                            it.mkdir()
                                        }
                                    }
                                }
                            val file = File(folder, filename)
                            if (file.exists()) {
                                ret = file.absolutePath
                                return@resolve
                            }
                        }
                        // If the resolver gives nothing, the Uri's DATA column is read; a missing
                        // column or a read error leaves null.
                        ret = UriPathResolver.resolveFilePath(activity, uri)
                        if (ret == null) {
                            //Try other way
                            val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)
                            val cursor = activity.contentResolver.query(
                                uri, filePathColumn, null, null, null
                            )
                            if (cursor != null) {
                                cursor.moveToFirst()
                                val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                                if (columnIndex >= 0) {
                                    ret = try {
                                        cursor.getString(columnIndex)
                                    } catch (e: Exception) {
                                        null
                                    }
                                }
                                cursor.close()
                            }
                        }
                    }
                } catch (e: Exception) {
                    ret = null
                }
            }
            var file: File? = null
            if (ret != null) {
                file = File(ret!!)
            }
            //Try decode url
            if (file != null && !file.exists()) {
                ret = decodeUrl(ret!!)
            }
            // A copy is made when no path was found or AudioUtils.canAccessFile rejects it.
            if (ret == null || !AudioUtils.canAccessFile(
                    activity,
                    File(ret!!)
                )
            ) {
                //open inputstream
                try {
                    //example: video/mp4
                    val cR = activity.contentResolver
                    val mime = MimeTypeMap.getSingleton()
                    // The extension comes first from MimeTypeMap, then from getMimeExtension, then
                    // from the display name's suffix; without one nothing is copied and null is
                    // returned.
                    var extension = mime.getExtensionFromMimeType(cR.getType(uri))
                    var fileSize = -1L
                    var finalName = "video"
                    var name: String? = null
                    // Size and display name come from OpenableColumns, and a name "dir/clip.mp4"
                    // gives the base name "clip". Any failure, such as an absent column or an
                    // empty cursor, resets the size to -1 and the name to "video".
                    val returnCursor = cR.query(uri, null, null, null, null)
                    if (returnCursor != null) {
                        try {
                            val sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE)
                            val nameIndex = returnCursor.getColumnIndex(
                                OpenableColumns.DISPLAY_NAME
                            )
                            returnCursor.moveToFirst()
                            fileSize = returnCursor.getLong(sizeIndex)
                            name = returnCursor.getString(nameIndex)
                            finalName = "/$name"
                            // REMOVE EXTENSION
                            finalName = finalName.substring(finalName.lastIndexOf("/") + 1)
                            val index = finalName.lastIndexOf(".")
                            finalName =
                                if (index == -1) finalName else finalName.substring(0, index)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            fileSize = -1
                            finalName = "video"
                        } finally {
                            returnCursor.close()
                        }
                    }
                    if (extension == null) {
                        val contentType = cR.getType(uri)
                        if (contentType != null) {
                            //example: video/mp4
                            extension = getMimeExtension(contentType)
                        }
                    }
                    if (extension == null) {
                        if (name != null && name!!.isNotEmpty()) {
                            val index = name!!.lastIndexOf(".")
                            if (index != -1) {
                                extension = name!!.substring(index + 1)
                            }
                        }
                    }
                    if (extension != null) {
                        var read: Int
                        val temp = ByteArray(4096)
                        val dir = downloadDir
                        AudioUtils.deleteRecursively(dir)
                        file = File(dir, "$finalName.$extension")
                        // A file already present under a real display name is reused, while the
                        // default name "video" is always copied again.
                        if (file.exists() && finalName != "video") {
                            ret = file.absolutePath
                        } else {
                            val iS = cR.openInputStream(uri)
                            if (iS != null) {
                                var bR = 0
                                //variables to convert from bytes to percentage
                                var percentProgress = 0
                                var lastPercentProgress = -1
                                var fOS: FileOutputStream? = null
                                try {
                                    fOS = FileOutputStream(file)
                                    // Reads 4096-byte chunks until read returns -1; the cancel
                                    // flag is checked after each read, before writing.
                                    while (iS.read(temp, 0, 4096).also {
                                            read = it
                                        } >= 0) {
                                        if (cancelled) break
                                        fOS.write(temp, 0, read)
                                        bR += read
                                        // With unknown size no progress is reported. Example:
                                        // 2,500,000 of 10,000,000 bytes gives 25; onProgress fires
                                        // only when the percent changes, and it runs on an IO
                                        // dispatcher thread, not the main one.
                                        if (fileSize != -1L) {
                                            percentProgress = ((bR / (fileSize * 1f)) * 100).toInt()
                                            if (percentProgress != lastPercentProgress) {
                                                lastPercentProgress = percentProgress
                                                onProgress(percentProgress)
                                            }
                                        }
                                    } //while
                                    fOS.close()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    // A copy that failed is no video: nothing is returned.
                                    fOS?.close()
                                    file.delete()
                                }
                                // A cancelled copy leaves no partial file and yields null.
                                if (cancelled && file.exists()) {
                                    file.delete()
                                }
                                iS.close()
                                if (!cancelled && file.exists()) {
                                    ret = file.path
                                } else {
                                    ret = null
                                }
                            } else {
                                ret = null
                            }
                        }
                    } else {
                        ret = null
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ret = null
                }
            }
            // A path already naming a file is kept as it is: decoding would turn its '+' into a space.
            if (ret != null && !File(ret!!).exists()) {
                ret = decodeUrl(ret!!)
            }
        }
        // Checking again after the IO block makes a cancel set during the last steps still return
        // null.
        return if (cancelled) null else ret
    }

    /**
     * The table holds MIME type and extension pairs; matching uses contains and the first hit
     * wins, so "video/mp4; codecs=avc1" gives "mp4", with the leading dot stripped.
     */
    private fun getMimeExtension(mimeType: String): String? {
        val mTypes = arrayOf(
            "video/3gpp", ".3gp",
            "video/3gpp2", ".3gp2",
            "video/mp4", ".mp4",
            "video/mpeg", ".mpg",
            "video/quicktime", ".mov",
            "video/vnd.dlna.mpeg-tts", ".m2t",
            "video/x-dv", ".dv",
            "video/x-la-asf", ".lsf",
            "video/x-ms-asf", ".asf"
        )
        for (i in mTypes.indices step 2) {
            if (mimeType.contains(mTypes[i])) {
                return mTypes[i + 1].removePrefix(".")
            }
        }
        return null
    }

    companion object {
        /**
         * Volatile so that a cancel written by another thread is seen by the copy loop.
         */
        @Volatile var cancelled = false
    }
}
