/*
 * resolveFilePath handles document uris first, by splitting the document id into a type and the
 * rest. Every other uri is handled by its scheme. dataColumn is the shared lookup of a row's _data
 * column.
 */
package app.media

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

/**
 * Finds the file behind a uri when the system tells it: a file uri's path, a media row's _data,
 * or the file of a storage or media document. Null when it cannot tell.
 */
object UriPathResolver {
    fun resolveFilePath(context: Context, uri: Uri): String? {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // limit = 2 keeps any further colons in the rest, so "primary:Music/a:b.mp3" gives
            // "primary" and "Music/a:b.mp3"; an id with no colon gets an empty rest.
            val parts = DocumentsContract.getDocumentId(uri).split(":", limit = 2)
            val rest = parts.getOrElse(1) { "" }
            return when (uri.authority) {
                "com.android.externalstorage.documents" ->
                    if (parts[0] == "primary") Environment.getExternalStorageDirectory().toString() + "/" + rest else null
                "com.android.providers.media.documents" -> {
                    // Each return null inside this when, or after ?: below, leaves resolveFilePath
                    // at once. So an unknown type or a non-numeric id gives null.
                    val base = when (parts[0]) {
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        else -> return null
                    }
                    dataColumn(context, ContentUris.withAppendedId(base, rest.toLongOrNull() ?: return null))
                }
                else -> null
            }
        }
        return when (uri.scheme) {
            "content" -> dataColumn(context, uri)
            "file" -> uri.path
            else -> null
        }
    }

    /**
     * Any exception from the query gives null, and use closes the cursor. A cursor with no row
     * also gives null.
     */
    private fun dataColumn(context: Context, uri: Uri): String? = try {
        context.contentResolver.query(uri, arrayOf("_data"), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }
}
