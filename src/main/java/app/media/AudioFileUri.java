/*
 * Holds one audio item and builds the Uri used to open it. It chooses between a MediaStore content
 * Uri, a FileProvider Uri and a plain file Uri, depending on whether a MediaStore id is known,
 * whether AudioUtils reports the file as accessible, and the platform level. resolveUri is the
 * entry point that picks among the other two builders.
 */
package app.media;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.checks.NullChecks;

import java.io.File;

public final class AudioFileUri {

    /**
     * Title, artist and media id are fixed at construction; filePath and selected stay writable.
     */
    public final String title;
    public final String artist;
    public String filePath;
    public final long mediaId;
    /**
     * Set to true by the only constructor, so getMediaStoreUri always picks the external audio
     * collection.
     */
    public final boolean external;
    public boolean selected;

    public AudioFileUri(String title, String artist, String path, long mediaId) {
        NullChecks.checkParameter(path, "path");
        this.title = title;
        this.artist = artist;
        this.filePath = path;
        this.mediaId = mediaId;
        this.external = true;
    }

    public final Uri getFileProviderUri(Context context) {
        NullChecks.checkParameter(context, "context");
        Uri fromFile = null;

        // When the file is not accessible, the code goes straight to getMediaStoreUri, which still
        // yields a file Uri when mediaId is -1.
        if (AudioUtils.INSTANCE.canAccessFile(context, new File(filePath))) {
            if (Build.VERSION.SDK_INT <= 23) {
                fromFile = Uri.fromFile(new File(filePath));
            } else {
                try {
                    File file = new File(filePath);
                    fromFile = FileProvider.getUriForFile(context, "com.pellania.audioextractor.provider", file);
                } catch (Exception unused) {
                    fromFile = getMediaStoreUri();
                }
            }
        } else {
            fromFile = getMediaStoreUri();
        }
        NullChecks.checkExpression(fromFile, "{\n\n            //Old dev\u2026}\n            }\n        }");
        return fromFile;
    }

    public final Uri resolveUri(Context context) {
        Uri mediaStoreUri;
        NullChecks.checkParameter(context, "context");
        // A known MediaStore id (anything but -1) takes priority over the file path.
        if (this.mediaId != -1) {
            mediaStoreUri = getMediaStoreUri();
        } else {
            AudioUtils audioUtils = AudioUtils.INSTANCE;

            if (audioUtils.canAccessFile(context, new File(this.filePath))) {
                mediaStoreUri = getFileProviderUri(context);
            } else {
                mediaStoreUri = getMediaStoreUri();
            }
        }
        return mediaStoreUri;
    }

    public final Uri getMediaStoreUri() {
        // -1 marks a missing MediaStore id, so the path is wrapped as a file Uri.
        if (this.mediaId == -1) {
            Uri fromFile = Uri.fromFile(new File(this.filePath));
            NullChecks.checkExpression(fromFile, "fromFile(File(path))");
            return fromFile;
        }
        // For example, mediaId 42 gives the external audio content Uri with /42 appended.
        Uri withAppendedId = ContentUris.withAppendedId(this.external ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.INTERNAL_CONTENT_URI, this.mediaId);
        NullChecks.checkExpression(withAppendedId, "{\n                val ur\u2026riBase, id)\n            }");
        return withAppendedId;
    }
}
